/*
 * Builds a dialog that lets the user pick a nearby support and one of its aerial lines (aeriens),
 * shows that aerien's layers (nappes) and cables as tables, and copies them onto the aerien being
 * edited in the given AerienForm. The constructor builds the Form and Tableau layouts and two
 * spinners, then fetches the last edited support and aerien ids, over HTTP or from the local
 * database, and calls getSupport. Selecting a support fires getAerien, and selecting an aerien
 * fires refreshTableau, which loads nappes if needed before displayTableau draws them. Each step
 * reads the fields set by the step before: supports, aeriens, the two selected positions and the
 * two default ids. show must be called to place Form and Tableau in a dialog. The Récupérer button
 * then links or duplicates the nappes into the current support's aerien.
 */
package lib.recuperation;

import android.app.Dialog;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import lib.aerien.AerienForm;
import lib.database.Aerien;
import lib.database.CableNappe;
import lib.database.Database;
import lib.database.Nappe;
import lib.database.NappeDetail;
import lib.database.Support;
import lib.database.SupportLight;
import lib.database.Ville;
import lib.database.sqlite.SQLiteHelper;
import lib.form.NewButton;
import lib.form.NewEditText;
import lib.form.NewImageButton;
import lib.form.NewLinearLayout;
import lib.form.NewSpinner;
import lib.form.NewTextView;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Function;
import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

/**
 * Dialog controller for copying nappes and cables from another aerien; the spinner and table
 * contents are filled in asynchronously, possibly after show has already displayed the dialog.
 */
public class RecuperationFormAerien {

	public ControllerActivity Controller;

	public AerienForm AerienForm;

	public Dialog Dialog;

	/**
	 * Form holds the two labelled spinners, and Tableau holds the nappe tables, the info frame and
	 * the buttons; both are built once and rebuilt in place as selections change.
	 */
	public LinearLayout Form;
	public LinearLayout Tableau;

	public NewSpinner SpinnerSupport, SpinnerAerien;

	/**
	 * Only used to check that the project has at least one city before building the form.
	 */
	public Ville[] villes;

	/**
	 * Slot 0 is a placeholder entry with id -1 ("Les plus proches"); slots 1 and up hold at most
	 * 10 real supports, sorted by ascending distance from the current support.
	 */
	public SupportDistance[] supports;

	/**
	 * Slot 0 is a placeholder aerien with id -1, so a selected position of 0 always means "nothing
	 * chosen".
	 */
	public Aerien[] aeriens;

	/**
	 * Ids of the support and aerien to preselect, taken from the last edited aerien; 0 until that
	 * lookup answers.
	 */
	public int defaultSupport = 0, defaultAerien = 0;

	/**
	 * Spinner positions captured in getAerien and refreshTableau; they index into supports and
	 * aeriens, and every later step reads them instead of querying the spinners again.
	 */
	public int SupportSelectedPosition = 0;
	public int AerienSelectedPosition = 0;


	public RecuperationFormAerien(AerienForm aerienForm) {

		Database db = Database.getInstance();

		int paddingControllerPixels = Function.convertDp2Px(30);

		AerienForm = aerienForm;

		// The activity is reached through the form's support, so AerienForm.Support must already
		// be set.
		Controller = AerienForm.Support.Controller;
		Controller.clearFocus();

		/* Main Layouts */
		Form = new LinearLayout(Controller);
		Form.setPadding(paddingControllerPixels, paddingControllerPixels, paddingControllerPixels, 0);
		Tableau = new LinearLayout(Controller);
		Tableau.setOrientation(LinearLayout.VERTICAL);
		Tableau.setPadding(paddingControllerPixels, paddingControllerPixels, paddingControllerPixels, paddingControllerPixels);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		/* Récupération des villes, si pas de ville renvoyer l'erreur appropriée */
		villes = db.projet.getVilles();
		// Returning here leaves both spinners null and Form empty, and the default lookup never
		// runs.
		if (villes.length == 0) {
			Controller.createErrorDialog("Erreur", "Aucune ville trouvée.");
			return;
		}

		/* Création du formulaire */
		Form.removeAllViewsInLayout();
		Form.setGravity(Gravity.CENTER_VERTICAL);

		Form.addView(StyleTextView("Poteau :"), lp);
		SpinnerSupport = (NewSpinner) Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
		// Starts with an empty adapter; the real list arrives later from getSupport.
		SpinnerSupport.setAdapter(new ArrayAdapter<SupportLight>(Controller, R.layout.form_spinner_option,
				R.id.form_spinner_option_text, new SupportLight[0]));
		Form.addView(SpinnerSupport);

		Form.addView(StyleTextView("Aérien :"), lp);
		SpinnerAerien = (NewSpinner) Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
		SpinnerAerien.setAdapter(new ArrayAdapter<Aerien>(Controller, R.layout.form_spinner_option,
				R.id.form_spinner_option_text, new Aerien[0]));
		Form.addView(SpinnerAerien);

		// Each support selection, whether made by the user or through getSupport's setSelection,
		// clears the aerien spinner and table and reloads the aeriens.
		SpinnerSupport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				getAerien();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Each aerien selection rebuilds the nappe table below the form.
		SpinnerAerien.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				refreshTableau();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		/* Récupération du dernier aérien modifié pour la présélection, en local si hors ligne, sinon par appel HTTP */
		if (db.projet == null || !db.projet.isOffline) {

			try {
				JSONObject jsonData = new JSONObject();
				jsonData.put("support", db.support.id);

				new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(db, HttpUrl.aerienLastUpdate(), jsonData, new HttpClientOnFinishProcess() {
					public void OnFinishProcess(JSONObject result) {
						try {
							// An auth_error of "1" shows the session-expired dialog and "2" the
							// already-connected dialog; both stop before any default is stored, so
							// getSupport is never called.
							if (result.get("auth_error").toString().equalsIgnoreCase("1")) {
								Controller.expireDialog();
								return;
							}
							if (result.get("auth_error").toString().equalsIgnoreCase("2")) {
								Controller.alreadyConnectedDialog();
								return;
							}

							// getInt throws if either key is missing, and the catch below then
							// skips getSupport, leaving the support spinner empty.
							defaultSupport = result.getInt("support");
							defaultAerien = result.getInt("aerien");

							getSupport();

						} catch (Exception e) {
							ControllerActivity.createLogFile("RecuperationFormAerien", e);

							e.printStackTrace();
						}
					}
				}));

			} catch (Exception e) {
				ControllerActivity.createLogFile("RecuperationFormAerien", e);

				e.printStackTrace();
			}

		} else {

			// When no aerien was ever edited locally, getSupport is not called and the support
			// spinner stays empty.
			Aerien a = Aerien.getLastEditFromDb();

			if (a != null) {
				defaultSupport = a.getSupport().id;
				defaultAerien = a.id;

				getSupport();
			}
		}
	}

	/**
	 * Refills the support spinner with the placeholder plus the 10 closest supports that can hold
	 * nappes, and preselects defaultSupport when it is among them.
	 */
	public void getSupport() {
		Controller.clearFocus();

		Database db = Database.getInstance();

		int positionToSelect = 0;

		// Resets every downstream piece of state, so no aerien or table from the previous support
		// survives.
		SupportSelectedPosition = 0;
		AerienSelectedPosition = 0;
		supports = new SupportDistance[0];
		aeriens = new Aerien[0];

		SpinnerAerien.setAdapter(new ArrayAdapter<Aerien>(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, aeriens));
		Tableau.removeAllViewsInLayout();

		/* Sélection des 10 supports les plus proches pouvant contenir des nappes */
		SupportDistance[] supportsTmp = new SupportDistance[11];
		supportsTmp[0] = new SupportDistance(new SupportLight(-1, "Les plus proches", null, "", null, "", "", null, null, "", null, 0, 0, false), 0);

		for (SupportLight s : db.projet.supports) {

			if (!s.canContainNappe())
				continue;

			SupportDistance sd = new SupportDistance(s, s.getDistance(db.support));

			// Once all 10 slots are full, a candidate that is not strictly closer than the
			// farthest kept support is dropped without searching.
			if (supportsTmp[10] != null && supportsTmp[10].getDistance() <= sd.getDistance())
				continue;

			// Scans from the end for the last filled slot that is strictly closer and inserts just
			// after it; reaching slot 0 means insertion at slot 1, and the placeholder's distance
			// is never compared. For example, with distances 5, 8 and 12 in slots 1 to 3 and a
			// candidate at 9, slot 2 matches and the index is 3. A candidate tying an existing
			// distance is placed before that entry.
			int index = 0;
			for (int i = supportsTmp.length - 1; i > -1; i--) {
				if (i == 0) {
					index = 1;
					break;
				}

				if (supportsTmp[i] != null && supportsTmp[i].getDistance() < sd.getDistance()) {
					index = i + 1;
					break;
				}
			}

			if (index < 11) {
				// The first copy keeps slots 0 to index-1, and the second shifts slots index to 9
				// up by one, so the old slot 10 falls off the end before the candidate fills the
				// gap.
				SupportDistance[] supportsTmp2 = new SupportDistance[11];
				System.arraycopy(supportsTmp, 0, supportsTmp2, 0, index);
				System.arraycopy(supportsTmp, index, supportsTmp2, index + 1, 10 - index);
				supportsTmp2[index] = sd;

				supportsTmp = supportsTmp2;
			}
		}

		// When slot 1 is empty, no eligible support was found and supports stays empty, which
		// leads to the error below rather than a list holding only the placeholder.
		if (supportsTmp[1] != null) {
			int length = 11;
			supports = supportsTmp;

			// Walking down from the end, each trailing null lowers length to its own index, so
			// length ends as the count of filled slots. For example, 4 real supports leave slots 5
			// to 10 null and give length 5. The same pass stops at the first slot whose id equals
			// defaultSupport. Without a match, position 0, the placeholder, stays selected.
			for (int i = supports.length - 1; i > 0; i--) {
				if (supports[i] == null) {
					length = i;
					continue;
				}

				if (supports[i].getSupport().id != defaultSupport)
					continue;

				positionToSelect = i;
				break;
			}

			if (length < 11) {
				SupportDistance[] supportsTmp2 = new SupportDistance[length];

				System.arraycopy(supportsTmp, 0, supportsTmp2, 0, length);

				supports = supportsTmp2;
			}
		}

		/* Récupération des supports, si pas de support renvoyer l'erreur appropriée */
		if (supports.length == 0) {
			Controller.createErrorDialog("Erreur", "Aucun support trouvé.");
			return;
		}

		SpinnerSupport.setAdapter(new ArrayAdapter<SupportDistance>(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, supports));
		// Selecting the position fires the support listener, which runs getAerien for that
		// support.
		SpinnerSupport.setSelection(positionToSelect);
	}

	/**
	 * Loads the aeriens of the selected support into the aerien spinner, from memory, SQLite or
	 * HTTP depending on where the support lives and whether the project is offline.
	 */
	public void getAerien() {
		Controller.clearFocus();

		SupportSelectedPosition = SpinnerSupport.getSelectedItemPosition();

		AerienSelectedPosition = 0;
		aeriens = new Aerien[0];

		SpinnerAerien.setAdapter(new ArrayAdapter<Aerien>(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, aeriens));
		Tableau.removeAllViewsInLayout();

		// With the placeholder selected, the aerien spinner stays empty and nothing is loaded.
		if (SupportSelectedPosition == 0)
			return;

		Database db = Database.getInstance();

		SupportLight support = supports[SupportSelectedPosition].getSupport();

		/* Si support cible, récupération locale */
		if (support.id == db.support.id) {
			// The current support's aeriens are copied from memory; this path sets the adapter
			// directly, so defaultAerien is not preselected here.
			syncObjectAerien(db.support);

			/* Si hors ligne, récupération SQL */
		} else if (db.projet != null && db.projet.isOffline) {

			// Local rows are filtered on the support id, and the placeholder is added at slot 0
			// before display.
			Aerien[] tmp = Aerien.getFromDb("supports='" + support.id + "'", false);

			aeriens = new Aerien[tmp.length + 1];
			aeriens[0] = new Aerien(-1, 0, "", 0, 0, null);

			for (int i = 0; i < tmp.length; i++)
				aeriens[i + 1] = tmp[i];

			displayAerienSpinner();

			/* Sinon récupération JSON */
		} else {
			try {
				JSONObject jsonData = new JSONObject();
				jsonData.put("support", support.id);

				// The request is asynchronous; SyncJsonAerien runs when the response arrives, so
				// aeriens stays empty until then.
				new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(db, HttpUrl.searchAerien(), jsonData, new HttpClientOnFinishProcess() {
					public void OnFinishProcess(JSONObject result) {
						SyncJsonAerien(result);
					}
				}));

			} catch (Exception e) {
				ControllerActivity.createLogFile("RecuperationFormAerien", e);

				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns the searchAerien response into the aeriens array with the placeholder at slot 0, then
	 * shows it; any parse error is logged and leaves the spinner empty.
	 */
	public void SyncJsonAerien(JSONObject result) {

		try {
			if (result.get("auth_error").toString().equalsIgnoreCase("1")) {
				Controller.expireDialog();
				return;
			}
			if (result.get("auth_error").toString().equalsIgnoreCase("2")) {
				Controller.alreadyConnectedDialog();
				return;
			}

			JSONArray array = result.getJSONArray("aeriens");
			aeriens = new Aerien[array.length() + 1];
			aeriens[0] = new Aerien(-1, 0, "", 0, 0, null);

			for (int i = 0; i < array.length(); i++)
				aeriens[i + 1] = new Aerien(array.getJSONObject(i));

			displayAerienSpinner();

		} catch (Exception e) {
			ControllerActivity.createLogFile("RecuperationFormAerien", e);

			e.printStackTrace();
		}
	}

	/**
	 * Puts aeriens into the spinner and selects the first entry whose id equals defaultAerien;
	 * without a match the placeholder stays selected.
	 */
	public void displayAerienSpinner() {

		if (aeriens.length == 0) {
			Controller.createErrorDialog("Erreur", "Aucun aérien trouvé.");
			return;
		}

		SpinnerAerien.setAdapter(new ArrayAdapter<Aerien>(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, aeriens));

		for (int i = 0; i < aeriens.length; i++)
			if (aeriens[i].id == defaultAerien) {
				SpinnerAerien.setSelection(i);
				break;
			}
	}

	/**
	 * Copie les aériens du support, avec leurs nappes et câbles
	 *
	 * @param  support  Support à copier
	 */
	public void syncObjectAerien(Support support) {
		Database.getInstance();

		Aerien[] tmp = support.getAeriens();

		aeriens = new Aerien[tmp.length + 1];
		aeriens[0] = new Aerien(-1, 0, "", 0, 0, null);

		for (int i = 0; i < tmp.length; i++) {

			// Each aerien, nappe, nappe detail and cable is rebuilt as a new object with the same
			// ids and values, and the copy points back to the real support. Name, type and
			// operator objects are passed through as they are.
			Aerien aerien = new Aerien(tmp[i].id, tmp[i].Numero, "", tmp[i].Angle, tmp[i].AngleSaved, tmp[i].Modificateur);
			aerien.support = support;

			Nappe[] nappes = tmp[i].getNappes();
			aerien.nappes = new Nappe[nappes.length];
			for (int j = 0; j < nappes.length; j++) {

				NappeDetail nappeDetail = new NappeDetail(nappes[j].getNappeDetail().id, nappes[j].getNappeDetail().getNappeNom(),
						nappes[j].getNappeDetail().Liaison, nappes[j].getNappeDetail().Branchement, nappes[j].getNappeDetail().Sature,
						nappes[j].getNappeDetail().Longueur, nappes[j].getNappeDetail().LongueurSaved,
						nappes[j].getNappeDetail().TraverseeRoute, nappes[j].getNappeDetail().ReleveFleches,
						nappes[j].getNappeDetail().PhotoFleches);

				// The copied nappe gets the copied detail and its back reference to the copied
				// aerien, which is what later comparisons on getNappesLiees()[0] use to find the
				// source support.
				Nappe nappe = new Nappe(nappes[j].id, nappeDetail, nappes[j].hauteurAccrochage,
						nappes[j].traverseAPoser, nappes[j].ancrage, nappes[j].armement);
				nappe.aerien = aerien;

				// Slot 0 of the copy's linked nappes is the copy itself, and slot 1, when the
				// original detail had any linked nappe, is the original's first one.
				nappe.getNappeDetail().nappes = new Nappe[nappes[j].getNappeDetail().getNappesLiees().length + 1];
				nappe.getNappeDetail().nappes[0] = nappe;

				if (nappes[j].getNappeDetail().getNappesLiees().length > 0)
					nappe.getNappeDetail().nappes[1] = nappes[j].getNappeDetail().getNappesLiees()[0];

				CableNappe[] cables = nappes[j].getNappeDetail().getCables();
				nappe.getNappeDetail().cables = new CableNappe[cables.length];

				// Cable copies keep the measured height, sag height and temperature values.
				for (int k = 0; k < cables.length; k++)
					nappe.getNappeDetail().cables[k] = new CableNappe(cables[k].id, cables[k].getTypeCable(), cables[k].getOperateur(),
							cables[k].hauteurMesuree, cables[k].hauteurFleche, cables[k].temperatureMesuree);

				aerien.nappes[j] = nappe;
			}

			aeriens[i + 1] = aerien;
		}

		SpinnerAerien.setAdapter(new ArrayAdapter<Aerien>(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, aeriens));
	}

	/**
	 * Rebuilds the table for the selected aerien, first loading its nappes if the aerien arrived
	 * without any.
	 */
	public void refreshTableau() {

		Tableau.removeAllViewsInLayout();

		AerienSelectedPosition = SpinnerAerien.getSelectedItemPosition();
		// Position 0 is the placeholder, so the table is left empty.
		if (AerienSelectedPosition == 0)
			return;

		Database db = Database.getInstance();

		/* Si aérien sélectionné pour transfert == aérien de départ, arret */
		if (supports[SupportSelectedPosition].getSupport().id == db.support.id && aeriens[AerienSelectedPosition].Numero == db.support
				.getAeriens()[AerienForm.Position].Numero) {
			Controller.createErrorDialog("Erreur", "L'aérien source et l'aérien de destination ne peuvent pas être identiques.");
			return;
		}

		/* Si aérien sélectionné sans nappe, besoin de charger les nappes */
		if (aeriens[AerienSelectedPosition].getNappes().length == 0) {

			/* Si hors ligne, récupération SQL */
			if (db.projet != null && db.projet.isOffline) {

				aeriens[AerienSelectedPosition].nappes = Nappe.getByAerienFromDb(aeriens[AerienSelectedPosition], false);
				displayTableau();

				/* Si online, récupération JSON */
			} else {
				try {
					JSONObject jsonData = new JSONObject();
					// The request identifies both the project and the aerien; SyncJsonNappe fills
					// the nappes when the response arrives.
					jsonData.put("projet", db.projet.id);
					jsonData.put("aerien", aeriens[AerienSelectedPosition].id);

					new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(db, HttpUrl.getNappe(), jsonData, new HttpClientOnFinishProcess() {
						public void OnFinishProcess(JSONObject result) {
							SyncJsonNappe(result);
						}
					}));

				} catch (Exception e) {
					ControllerActivity.createLogFile("RecuperationFormAerien", e);
					e.printStackTrace();
				}
			}

			/* Sinon directement affichage du tableau */
		} else
			displayTableau();
	}

	/**
	 * Stores the nappes from the getNappe response on the selected aerien. displayTableau runs
	 * even when parsing fails, since it sits outside the try, but not after an auth error return.
	 */
	public void SyncJsonNappe(JSONObject result) {

		try {
			if (result.get("auth_error").toString().equalsIgnoreCase("1")) {
				Controller.expireDialog();
				return;
			}
			if (result.get("auth_error").toString().equalsIgnoreCase("2")) {
				Controller.alreadyConnectedDialog();
				return;
			}

			JSONArray array = result.getJSONArray("nappes");
			aeriens[AerienSelectedPosition].nappes = new Nappe[array.length()];

			for (int i = 0; i < array.length(); i++) {
				aeriens[AerienSelectedPosition].nappes[i] = new Nappe(array.getJSONObject(i));
			}
		} catch (Exception e) {
			ControllerActivity.createLogFile("RecuperationFormAerien", e);
			e.printStackTrace();
		}

		displayTableau();
	}

	/**
	 * Draws one titled table of cables per nappe, an optional info frame about the source, and the
	 * Retour and Récupérer buttons into Tableau.
	 */
	public void displayTableau() {
		Controller.clearFocus();

		Database db = Database.getInstance();

		int paddingShortPixels = Function.convertDp2Px(5);
		int paddingMediumPixels = Function.convertDp2Px(10);
		int paddingLongPixels = Function.convertDp2Px(20);

		// Nappes at indices 0 to 5 are shown, or only 3 to 5 when the current or the source
		// support is of type 2 or 5. Indexing goes up to 5, so the aerien is expected to hold at
		// least six nappes.
		int nappeFrom = 0, nappeTo = 6;
		int bgColor0, bgColor1, bgColor2;

		/* Pour les types de support 2 et 5, l'affichage commence à la quatrième nappe */
		if (db.support.getSupportType().id == 2 || db.support.getSupportType().id == 5
				|| aeriens[AerienSelectedPosition].getNappes()[0].
				getNappeDetail().getNappesLiees()[0].getAerien().getSupport().getSupportType().id == 2
				|| aeriens[AerienSelectedPosition].getNappes()[0]
				.getNappeDetail().getNappesLiees()[0].getAerien().getSupport().getSupportType().id == 5) {
			nappeFrom = 3;
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lpMargin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpMargin.setMargins(0, 0, 0, paddingLongPixels);

		bgColor0 = Controller.getResources().getColor(R.color.bgColor_0);
		bgColor1 = Controller.getResources().getColor(R.color.bgColor_1);
		bgColor2 = Controller.getResources().getColor(R.color.bgColor_2);

		/* Boucle nappe par nappe */
		for (int i = nappeFrom; i < nappeTo; i++) {
			Nappe nappeTmp = aeriens[AerienSelectedPosition].getNappes()[i];

			LinearLayout main = new LinearLayout(Controller);
			main.setOrientation(LinearLayout.VERTICAL);
			// The whole nappe block is drawn at half opacity when the current support has
			// PoteauRehausse set to 0 and the nappe name id is 3.
			if (db.support.PoteauRehausse == 0 && nappeTmp.getNappeDetail().getNappeNom().id == 3)
				main.setAlpha(0.5f);

			LinearLayout header = new LinearLayout(Controller);
			header.setOrientation(LinearLayout.HORIZONTAL);
			header.setWeightSum(1);
			header.setGravity(Gravity.CENTER_VERTICAL);
			header.setPadding(paddingMediumPixels, paddingMediumPixels, paddingMediumPixels, paddingMediumPixels);
			// A blue header marks a nappe detail that has at least one reservation.
			if (nappeTmp.getNappeDetail().getReservations().length > 0)
				header.setBackgroundColor(0xFF50B0D0);

			NewTextView h2 = new NewTextView(Controller);

			// The heading text is chosen by the source support's type id: nom for 2, nomEnedis for
			// 3 and 4, nomBal for 5. Any other type leaves the heading blank.
			switch (nappeTmp.getNappeDetail().getNappesLiees()[0].getAerien().getSupport().getSupportType().id) {
			case 2:
				h2.setText(nappeTmp.getNappeDetail().getNappeNom().nom);
				break;

			case 3:
			case 4:
				h2.setText(nappeTmp.getNappeDetail().getNappeNom().nomEnedis);
				break;

			case 5:
				h2.setText(nappeTmp.getNappeDetail().getNappeNom().nomBal);
				break;
			}
			h2.setGravity(Gravity.CENTER_VERTICAL);
			h2.setTextSize(TypedValue.COMPLEX_UNIT_PX, Function.convertDp2Px(23));
			h2.setPadding(paddingLongPixels, 0, 0, 0);
			h2.setTypeface(null, Typeface.BOLD);
			header.addView(h2, lp);

			main.addView(header, lp);

			TableLayout table = new TableLayout(Controller);

			/* Ligne en-tête */
			TableRow titles_tr = new TableRow(Controller);

			NewTextView titles_td1 = new NewTextView(Controller);
			titles_td1.setText("Câble");
			titles_td1.setPadding(paddingShortPixels, paddingShortPixels, paddingShortPixels, paddingShortPixels);
			titles_tr.addView(titles_td1);

			NewTextView titles_td2 = new NewTextView(Controller);
			titles_td2.setText("Type");
			titles_td2.setPadding(paddingShortPixels, paddingShortPixels, paddingShortPixels, paddingShortPixels);
			titles_tr.addView(titles_td2);

			NewTextView titles_td3 = new NewTextView(Controller);
			titles_td3.setText("Diamètre");
			titles_td3.setPadding(paddingShortPixels, paddingShortPixels, paddingShortPixels, paddingShortPixels);
			titles_tr.addView(titles_td3);

			NewTextView titles_td4 = new NewTextView(Controller);
			titles_td4.setText("Opérateur");
			titles_td4.setPadding(paddingShortPixels, paddingShortPixels, paddingShortPixels, paddingShortPixels);
			titles_tr.addView(titles_td4);

			titles_tr.setBackgroundColor(bgColor0);
			table.addView(titles_tr);

			/* Boucle câbles */
			for (int k = 0; k < nappeTmp.getNappeDetail().getCables().length; k++) {
				CableNappe cableTmp = nappeTmp.getNappeDetail().getCables()[k];

				TableRow cables_tr = new TableRow(Controller);

				NewTextView cables_td1 = new NewTextView(Controller);
				cables_td1.setText(cableTmp.getTypeCable().Nom);
				cables_td1.setPadding(paddingShortPixels, paddingShortPixels, paddingShortPixels, paddingShortPixels);
				cables_tr.addView(cables_td1);

				NewTextView cables_td2 = new NewTextView(Controller);
				cables_td2.setText(cableTmp.getTypeCable().getTypeCable().nom);
				cables_td2.setPadding(paddingShortPixels, paddingShortPixels, paddingShortPixels, paddingShortPixels);
				cables_tr.addView(cables_td2);

				NewTextView cables_td3 = new NewTextView(Controller);
				cables_td3.setText(String.valueOf(cableTmp.getTypeCable().Diametre));
				cables_td3.setPadding(paddingShortPixels, paddingShortPixels, paddingShortPixels, paddingShortPixels);
				cables_tr.addView(cables_td3);

				NewTextView cables_td4 = new NewTextView(Controller);
				cables_td4.setText(cableTmp.getOperateur().nom);
				cables_td4.setPadding(paddingShortPixels, paddingShortPixels, paddingShortPixels, paddingShortPixels);
				cables_tr.addView(cables_td4);

				cables_tr.setBackgroundColor(bgColor1);
				table.addView(cables_tr);

				/* Alternance des couleurs de fond des lignes */
				int bgColorTmp = bgColor2;
				bgColor2 = bgColor1;
				bgColor1 = bgColorTmp;
			}

			table.setStretchAllColumns(true);

			main.addView(table, lpMargin);
			Tableau.addView(main, lp);
		}

		/* Messages */
		String message, titre;
		int couleurTitre, backgroundTitre;

		/* Si import depuis le même support, information qu'il s'agit d'une simple duplication des câbles */
		if (db.support.id == aeriens[AerienSelectedPosition].getNappes()[0].getNappeDetail().getNappesLiees()[0].getAerien().getSupport().id) {
			backgroundTitre = R.drawable.cadre_infos;
			couleurTitre = 0xFF11517E;
			titre = "Vous importez depuis le même support";
			message = "Cet import ne créera pas de liaison mais simplement la duplication des câbles.";

			/* Si lien existant, déclaration de celui-ci */
		} else if (aeriens[AerienSelectedPosition].getNappes().length > 0 && aeriens[AerienSelectedPosition].getNappes()[0]
				.getNappeDetail().getNappesLiees().length > 1) {
			Aerien aerienTmp = aeriens[AerienSelectedPosition].getNappes()[0].getNappeDetail().getNappesLiees()[1].getAerien();

			backgroundTitre = R.drawable.cadre_error;
			couleurTitre = 0xFF8E0D0D;
			titre = "Liaison existante :";
			message = "Cet aérien est déjà lié à : " + aerienTmp.toString(aerienTmp.getSupport()) + " - " +
					aerienTmp.getSupport().toString();

			/* Sinon pas d'information nécessaire */
		} else {
			// These zero and null values only serve to skip the frame below.
			backgroundTitre = 0;
			couleurTitre = 0;
			titre = null;
			message = null;
		}

		/* Cadre d'information si besoin */
		if (titre != null && message != null) {

			LinearLayout layoutInfo = new NewLinearLayout(Controller);
			layoutInfo.setOrientation(LinearLayout.VERTICAL);
			layoutInfo.setPadding(paddingLongPixels, paddingLongPixels, paddingLongPixels, paddingLongPixels);
			layoutInfo.setBackgroundResource(backgroundTitre);

			NewTextView liaisonTitle = new NewTextView(Controller);
			liaisonTitle.setText(titre);
			liaisonTitle.setTextColor(couleurTitre);
			liaisonTitle.setTypeface(null, Typeface.BOLD);
			layoutInfo.addView(liaisonTitle, lp);

			NewTextView liaisonMessage = new NewTextView(Controller);
			liaisonMessage.setText(message);
			layoutInfo.addView(liaisonMessage, lp);

			Tableau.addView(layoutInfo, lp);
		}

		/* Boutons retour et validation */
		LinearLayout lnrBtn = new LinearLayout(Controller);
		lnrBtn.setOrientation(LinearLayout.HORIZONTAL);
		lnrBtn.setPadding(0, paddingLongPixels, 0, 0);
		lnrBtn.setWeightSum(1);

		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);

		LinearLayout lnrBtnPrevious = new LinearLayout(Controller);
		lnrBtnPrevious.setOrientation(LinearLayout.HORIZONTAL);
		lnrBtnPrevious.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		lnrBtnPrevious.setPadding(0, 0, 0, 0);

		NewButton btnPrevious = (NewButton) Controller.getLayoutInflater().inflate(R.layout.new_button, null);
		btnPrevious.setText("Retour");
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dismiss();
			}
		});
		lnrBtnPrevious.addView(btnPrevious);
		lnrBtn.addView(lnrBtnPrevious, lp3);

		LinearLayout lnrBtnStart = new LinearLayout(Controller);
		lnrBtnStart.setOrientation(LinearLayout.HORIZONTAL);
		lnrBtnStart.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		lnrBtnStart.setPadding(0, 0, 0, 0);

		NewButton btnStart = (NewButton) Controller.getLayoutInflater().inflate(R.layout.new_button, null);
		btnStart.setText("Récupérer");
		btnStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Recuperation();
			}
		});
		lnrBtnStart.addView(btnStart);
		lnrBtn.addView(lnrBtnStart, lp3);

		Tableau.addView(lnrBtn, lp);
	}

	/**
	 * Applies the copy to the aerien being edited, refreshes the parent form's table and link
	 * display, then closes the dialog.
	 */
	public void Recuperation() {
		Database db = Database.getInstance();

		// Either coordinate being exactly 0 counts as the current support not yet located, and
		// nothing is copied.
		if (db.support.lat == 0 || db.support.lng == 0) {
			Controller.createErrorDialog("Erreur", "Vous devez obligatoirement avoir localisé la chambre avant " +
					"de faire une récupération automatique.");
			return;
		}

		// A source on the current support is duplicated with new ids; a source on another support
		// is linked.
		if (db.support.id == aeriens[AerienSelectedPosition].getNappes()[0].getNappeDetail().getNappesLiees()[0].getAerien().getSupport().id)
			duplicateAerien();
		else
			linkTwoAeriens();

		AerienForm.RefreshTableau();
		AerienForm.RefreshLiaison();

		dismiss();
	}

	/**
	 * Links the current aerien to the selected one by giving it new nappes that share the source
	 * nappes' detail objects, then aligns the length and angle with the source support.
	 */
	public void linkTwoAeriens() {

		Database db = Database.getInstance();

		Aerien aerienSource = aeriens[AerienSelectedPosition];

		// The straight distance between the two supports becomes the length of every shared nappe
		// detail.
		double longueur = db.support.getDistance(aerienSource.getNappes()[0].getNappeDetail().getNappesLiees()[0].getAerien().getSupport());

		/* Calcul angle entre support target et support source */
		int angle = db.support.getAngle(aerienSource.getNappes()[0].getNappeDetail().getNappesLiees()[0].getAerien().
				getSupport());

		Nappe[] nappes = new Nappe[aerienSource.getNappes().length];

		/* Boucle nappe par nappe, réinstauration de la liaison avec la source pour l'aérien target */
		for (int i = 0; i < aerienSource.getNappes().length; i++) {
			Nappe nappe = aerienSource.getNappes()[i];

			Nappe[] nappesLiees = nappe.getNappeDetail().getNappesLiees();
			// Each source detail's linked list is cut back to its first entry before the detail is
			// reused. The source detail objects are changed in place.
			nappe.getNappeDetail().nappes = new Nappe[] {nappesLiees[0]};

			/* Synchronisation longueur */
			nappe.getNappeDetail().Longueur = longueur;
			nappe.getNappeDetail().LongueurSaved = longueur;

			// Only the nappe gets a new random id; the NappeDetail object is the same one the
			// source uses, which is what makes the two aeriens linked rather than copied.
			nappes[i] = new Nappe(SQLiteHelper.getRandomId(), nappe.getNappeDetail(), nappe.hauteurAccrochage, nappe.traverseAPoser,
					nappe.ancrage, nappe.armement);
		}

		// Both the angle and the nappes are written to the aerien at AerienForm.Position on the
		// current support, and changeAngle then applies the angle through the form.
		db.support.getAeriens()[AerienForm.Position].AngleSaved = angle;
		db.support.getAeriens()[AerienForm.Position].nappes = nappes;

		/* Sauvegarde de l'angle */
		AerienForm.changeAngle(angle);
	}

	/**
	 * Gives the current aerien independent copies of the source nappes and cables with new random
	 * ids, so no detail is shared. The aerien's angle is left unchanged.
	 */
	public void duplicateAerien() {

		Database db = Database.getInstance();

		Aerien aerienSource = aeriens[AerienSelectedPosition];

		Nappe[] nappes = new Nappe[aerienSource.getNappes().length];

		/* Boucle nappe par nappe, duplication des nappes et des câbles de la source pour l'aérien target */
		for (int i = 0; i < aerienSource.getNappes().length; i++) {
			Nappe nappe = aerienSource.getNappes()[i];
			int nappeId = SQLiteHelper.getRandomId();

			// The nappe and its detail share one new id. The last two detail values are reset to 0
			// and an empty string, so measurements made on the source are not carried over.
			NappeDetail nappeDetail = new NappeDetail(nappeId, nappe.getNappeDetail().getNappeNom(), nappe.getNappeDetail().Liaison,
					nappe.getNappeDetail().Branchement, nappe.getNappeDetail().Sature, nappe.getNappeDetail().Longueur,
					nappe.getNappeDetail().LongueurSaved, nappe.getNappeDetail().TraverseeRoute, 0, "");

			nappeDetail.cables = new CableNappe[nappe.getNappeDetail().getCables().length];
			for (int j = 0; j < nappe.getNappeDetail().getCables().length; j++) {
				CableNappe cable = nappe.getNappeDetail().getCables()[j];
				// Each copied cable gets its own new id and zeroed measured height, sag height and
				// temperature, keeping only its type and operator.
				nappeDetail.cables[j] = new CableNappe(SQLiteHelper.getRandomId(), cable.getTypeCable(), cable.getOperateur(), 0, 0, 0);
			}

			nappes[i] = new Nappe(nappeId, nappeDetail, nappe.hauteurAccrochage, nappe.traverseAPoser, nappe.ancrage,
					nappe.armement);
		}

		db.support.getAeriens()[AerienForm.Position].nappes = nappes;
	}

	/**
	 * Builds a vertically centred label for the form row.
	 */
	private NewTextView StyleTextView(String text) {

		NewTextView newTextView = new NewTextView(Controller);
		newTextView.setGravity(Gravity.CENTER_VERTICAL);
		newTextView.setText(text);

		return newTextView;
	}

	private NewEditText StyleEditText() {

		NewEditText newEditText = (NewEditText) Controller.getLayoutInflater().inflate(R.layout.new_edit_text_margin, null);
		newEditText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);

		return newEditText;
	}

	private NewImageButton StyleButton(View.OnClickListener onclicklistener) {

		NewImageButton newButton = (NewImageButton) Controller.getLayoutInflater().inflate(R.layout.new_image_button, null);
		newButton.setImageResource(android.R.drawable.ic_menu_search);
		newButton.setOnClickListener(onclicklistener);

		return newButton;
	}

	/**
	 * Rendu de la fenêtre
	 *
	 * @param  title  Titre de la fenêtre
	 */
	public RecuperationFormAerien show(String title) {

		LinearLayout.LayoutParams lp_wc = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		int paddingLongPixels = Function.convertDp2Px(20);

		/* Création d'un scrollview qui sera le contenu de la boite de dialogue */
		ScrollView parentScrollView = new ScrollView(Controller);
		parentScrollView.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor));

		/* Création du titre de la boite de dialogue */
		NewTextView dialog_title = new NewTextView(Controller);
		dialog_title.setText(title);
		dialog_title.setTextColor(Controller.getResources().getColor(R.color.white));
		dialog_title.setBackgroundResource(R.drawable.title_background);
		dialog_title.setPadding(paddingLongPixels, paddingLongPixels, paddingLongPixels, paddingLongPixels);

		/* Création d'un layout dans le parent scrollview */
		LinearLayout content_view = new LinearLayout(Controller);
		// Making the container focusable lets it take focus itself, together with the hidden
		// keyboard mode set below.
		content_view.setFocusable(true);
		content_view.setFocusableInTouchMode(true);
		content_view.setOrientation(LinearLayout.VERTICAL);
		content_view.addView(dialog_title, lp_wc);

		HorizontalScrollView horizontalScroll = new HorizontalScrollView(Controller);
		horizontalScroll.addView(Form, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		content_view.addView(horizontalScroll, lp_wc);
		content_view.addView(Tableau, lp_wc);

		parentScrollView.addView(content_view, lp_wc);

		/* Construction de la boite de dialogue */
		Dialog = new Dialog(Controller);

		Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Dialog.setContentView(parentScrollView, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		/* Ajustement de la taille de la boite de dialogue */
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// The window attributes are copied, widened to fill the screen both ways, and written
		// back, since setContentView alone does not resize the dialog window.
		lp.copyFrom(Dialog.getWindow().getAttributes());
		lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
		lp.height = LinearLayout.LayoutParams.MATCH_PARENT;

		Dialog.getWindow().setAttributes(lp);
		Dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		/* Affichage de la boite de dialogue */
		Dialog.show();

		return this;
	}

	/**
	 * Fermeture de la boite de dialogue
	 */
	public RecuperationFormAerien dismiss() {
		Dialog.dismiss();

		return this;
	}

}
