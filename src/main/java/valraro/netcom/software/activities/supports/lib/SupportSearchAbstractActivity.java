/*
 * Shared support search page. onCreate binds the search form, refills it from the request params,
 * wires its buttons and may run a search at once. When a project is selected, the search filters
 * that project's supports in memory (onButtonClickOffline). Without a project, it posts the
 * criteria to the server, and SyncOnlineJson rebuilds the list from the JSON reply
 * (onButtonClickOnline). Both paths store the result in the supports array and then call
 * showResult, which the subclasses implement; the click handlers index into that same array. The
 * options menu offers offline import, export and exit, each behind a yes/no prompt.
 */
package valraro.netcom.software.activities.supports.lib;

import android.app.Dialog;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;
import valraro.netcom.software.activities.offline.AsyncOfflineExit;
import valraro.netcom.software.activities.offline.AsyncOfflineExportDatas;
import valraro.netcom.software.activities.offline.AsyncOfflineImportDatas;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import lib.controller.MyActivity;
import lib.controller.Parameter;
import lib.database.Database;
import lib.database.SupportLight;
import lib.form.ListingView;
import lib.form.NewButton;
import lib.form.NewEditText;
import lib.form.NewImageButton;
import lib.form.NewSpinner;
import lib.form.NewTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Function;
import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

/**
 * 
 * Petite class abstraite afin d'éviter de mettre du code en double vu les deux classes qui
 * représentent la recherche de support
 * 
 */
public abstract class SupportSearchAbstractActivity extends MyActivity {
	
	protected NewEditText NewSupportNumeroEditText;
	protected NewSpinner NewSupportTypeSpinner, NewSupportVilleSpinner;
	protected NewEditText NumeroEditText, VoieEditText;
	protected NewSpinner TypeSpinner, VilleSpinner, ACreerSpinner;
	/**
	 * Holds the last search result and starts empty rather than null. onClickSupport takes an
	 * index into it, so the rows drawn by showResult must keep this array's order.
	 */
	public SupportLight[] supports = new SupportLight[0];
	
	public SupportSearchAbstractActivity(ControllerActivity controller) {
		super(controller);
	}

	@Override
	public void onCreate() {
		final Database database = Database.getInstance();
		// Clears the shared current support whenever the search page opens.
		database.support = null;

		Controller.setContentView(R.layout.chambre_form_search);

		this.VilleSpinner = (NewSpinner) Controller.findViewById(R.id.chambre_search_ville);
		this.NumeroEditText = (NewEditText) Controller.findViewById(R.id.chambre_search_numero);
		this.TypeSpinner = (NewSpinner) Controller.findViewById(R.id.chambre_search_type);
		this.VoieEditText = (NewEditText) Controller.findViewById(R.id.chambre_search_voie);
		this.ACreerSpinner = (NewSpinner) Controller.findViewById(R.id.chambre_search_a_creer);

		this.VilleSpinner.setProjetVilleAdapter(Controller);
		this.TypeSpinner.setSupportTypeAdapter(Controller);
		this.ACreerSpinner.setBooleanAdapter(Controller);

		// Param layout is [0] city position, [1] number text, [2] type position, [3] street text,
		// [4] a-créer position. With fewer than five params the form keeps its defaults. A
		// non-numeric position makes Integer.valueOf throw NumberFormatException.
		if (Controller.Request.Params.length >= 5) {

			this.VilleSpinner.setSelection(Integer.valueOf(Controller.Request.Params[0]));
			this.TypeSpinner.setSelection(Integer.valueOf(Controller.Request.Params[2]));
			this.NumeroEditText.setText(Controller.Request.Params[1]);
			this.VoieEditText.setText(Controller.Request.Params[3]);
			this.ACreerSpinner.setSelection(Integer.valueOf(Controller.Request.Params[4]));
		}

		NewButton ajoutButton = (NewButton) Controller.findViewById(R.id.chambre_search_ajout);

		// newSupport reads database.projet.getVilles(), so the add button is only wired when a
		// project is selected and is hidden otherwise.
		if (database.projet == null) {
			ajoutButton.setVisibility(View.GONE);

		} else {
			ajoutButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					newSupport();
				}
			});
		}

		NewImageButton validationButton = (NewImageButton) Controller.findViewById(R.id.chambre_search_validation);
		validationButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				onButtonClick();
			}
		});

		NewImageButton diplayTableButton = (NewImageButton) Controller.findViewById(R.id.chambre_search_diplay_table);
		NewImageButton diplayMapsButton = (NewImageButton) Controller.findViewById(R.id.chambre_search_diplay_maps);

		// Both view switches build their title from the project name and operator, so they need a
		// project; without one both buttons are hidden.
		if (database.projet != null) {
			
			diplayTableButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Passes the current Request.Params unchanged, so the table view opens with
					// the same criteria.
					Controller.loadPage(new Parameter("supports.search.table.SupportSearchTable", "default", Controller.Request.Params, database.projet.Nom + ", " + database.projet.getOperateur().nom + " > Rechercher un support", false));
				}
			});
			
			diplayMapsButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Controller.loadPage(new Parameter("supports.search.map.SupportSearchMap", "default", Controller.Request.Params, database.projet.Nom + ", " + database.projet.getOperateur().nom + " > Rechercher un support", false));
				}
			});

		} else {
			diplayTableButton.setVisibility(View.GONE);
			diplayMapsButton.setVisibility(View.GONE);
		}

		int villeSelect = this.VilleSpinner.getTrueSelectedItemPosition();
		int numeroCount = this.NumeroEditText.getText().length();
		int typeSelect = this.TypeSpinner.getTrueSelectedItemPosition();
		int voieCount = this.VoieEditText.getText().length();

		// The page searches on open when any text or spinner criterion is set, or whenever a
		// project is selected (even with an empty form). The a-créer spinner is not part of this
		// test.
		if (numeroCount > 0 || typeSelect > -1 || voieCount > 0 || villeSelect > -1 || database.projet != null) {
			
			// Not through onButtonClick, which the table overrides to go back to page 1: the page
			// kept in the params stays.
			if (database.projet != null) this.onButtonClickOffline(); else this.onButtonClickOnline();
		}
	}
	
	/**
	 * Builds the creation dialog in code: a title, then one horizontal row with the type spinner,
	 * the city spinner, the number field and an add button. The add button passes spinner
	 * positions, not ids, together with the typed number.
	 */
	public void newSupport() {
		
		Database database = Database.getInstance();
		final Dialog newSupportDialog;

		newSupportDialog = new Dialog(Controller);

		int wrap = LinearLayout.LayoutParams.WRAP_CONTENT;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(wrap, wrap);
		// The row fills the dialog width.
		LinearLayout.LayoutParams fillLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, wrap);

		// 20 dp converted to pixels, used as padding on every side of the title and the row.
		int margin = Function.convertDp2Px(20);

		LinearLayout mainLayout = new LinearLayout(Controller);
		mainLayout.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor));
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		NewTextView textView = new NewTextView(Controller);
		textView.setText("Type, ville et N° de votre nouveau support :");
		textView.setTextColor(Controller.getResources().getColor(R.color.white));
		textView.setBackgroundResource(R.drawable.title_background);
		textView.setPadding(margin, margin, margin, margin);
		mainLayout.addView(textView, fillLayoutParams);

		LinearLayout secondLayout = new LinearLayout(Controller);
		secondLayout.setOrientation(LinearLayout.HORIZONTAL);
		secondLayout.setGravity(Gravity.CENTER);
		secondLayout.setPadding(margin, margin, margin, margin);

		NewTextView tvType = new NewTextView(Controller);
		tvType.setText("Type :");
		tvType.setPadding(0, 0, 0, 0);
		tvType.setGravity(Gravity.CENTER_VERTICAL);
		secondLayout.addView(tvType, layoutParams);

		this.NewSupportTypeSpinner = (NewSpinner) Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
		// The type list is database.supportTypes; the city list below is the current project's
		// cities.
		this.NewSupportTypeSpinner.setAdapter(new ArrayAdapter(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.supportTypes));
		secondLayout.addView(this.NewSupportTypeSpinner);

		NewTextView tvVille = new NewTextView(Controller);
		tvVille.setText("Villes :");
		tvVille.setGravity(Gravity.CENTER_VERTICAL);
		secondLayout.addView(tvVille, layoutParams);

		this.NewSupportVilleSpinner = (NewSpinner) Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
		this.NewSupportVilleSpinner.setAdapter(new ArrayAdapter(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.projet.getVilles()));
		secondLayout.addView(this.NewSupportVilleSpinner);

		NewTextView tvNumero = new NewTextView(Controller);
		tvNumero.setText("N° :");
		tvNumero.setGravity(Gravity.CENTER_VERTICAL);
		secondLayout.addView(tvNumero, layoutParams);

		this.NewSupportNumeroEditText = (NewEditText) Controller.getLayoutInflater().inflate(R.layout.new_edit_text_margin, null);
		// Capitalises letters as they are typed in the support number.
		this.NewSupportNumeroEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		secondLayout.addView(this.NewSupportNumeroEditText);

		NewImageButton newChambreButton = (NewImageButton) Controller.getLayoutInflater().inflate(R.layout.new_image_button, null);
		newChambreButton.setImageResource(android.R.drawable.ic_menu_add);
		newChambreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The subclass hook runs before loadPage, as in every navigation from this page.
				ChangeHistoryParam();

				Controller.loadPage(new Parameter("supports.form.SupportForm", "default", new String[] { String.valueOf(NewSupportTypeSpinner.getSelectedItemPosition()), String.valueOf(NewSupportVilleSpinner.getSelectedItemPosition()), NewSupportNumeroEditText.getText().toString() }, "", true));

				// The dialog is dismissed only after the form page has been requested.
				newSupportDialog.dismiss();
			}
		});
		secondLayout.addView(newChambreButton);

		mainLayout.addView(secondLayout, fillLayoutParams);

		// requestWindowFeature must come before setContentView; Android rejects feature requests
		// once content is set.
		newSupportDialog .requestWindowFeature(Window.FEATURE_NO_TITLE);
		newSupportDialog .setContentView(mainLayout);
		newSupportDialog .show();
	}
	
	/**
	 * The choice depends only on whether a project is selected, not on the project's isOffline
	 * flag.
	 */
	public void onButtonClick() {
		
		if (Database.getInstance().projet != null)
			onButtonClickOffline();
		else
			onButtonClickOnline();
	}

	/**
	 * Filters the project's supports in memory. A spinner position of -1 means no selection, and
	 * an empty text field is ignored. A support is kept only if it passes every active criterion.
	 */
	public void onButtonClickOffline() {
		Database database = Database.getInstance();

		int villeSelect = this.VilleSpinner.getTrueSelectedItemPosition();
		int numeroCount = this.NumeroEditText.getText().length();
		int typeSelect = this.TypeSpinner.getTrueSelectedItemPosition();
		int voieCount = this.VoieEditText.getText().length();
		int aCreerSelect = this.ACreerSpinner.getTrueSelectedItemPosition();

		SupportLight[] supports = database.projet.getSupports();

		if (numeroCount > 0 || typeSelect > -1 || voieCount > 0 || villeSelect > -1 || aCreerSelect > -1) {

			// Number match is case-insensitive and anchored at the end. For input "12", "A12" and
			// "112" match, but "120" does not. Pattern.quote keeps characters like "." literal.
			String regexNumero = "(?i:.*" + Pattern.quote(this.NumeroEditText.getText().toString()) + ")";
			// Street input has its accents removed before quoting, and the pattern has ".*" at
			// both ends, so it works as a contains test. For example, "élysée" finds "Avenue des
			// Elysees".
			String regexVoie = "(?i:.*" + Pattern.quote(Normalizer.normalize(this.VoieEditText.getText().toString(), Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "")) + ".*)";
			boolean aCreer = false;
			
			// Position 1 means true; any other selected position means false.
			if (aCreerSelect == 1)
				aCreer = true;

			// Both ids stay 0 unless their spinner has a selection, and they are only compared in
			// that case.
			int villeId = 0, typeId = 0;

			// The selected position is used directly as an index into database.supportTypes; the
			// city position indexes the project's city array.
			if (typeSelect > -1)
				typeId = database.supportTypes[typeSelect].id;

			if (villeSelect > -1)
				villeId = database.projet.getVilles()[villeSelect].id;

			List<SupportLight> supportList = new ArrayList<SupportLight>();

			for (SupportLight support : supports) {

				if (numeroCount > 0 && !support.numero.matches(regexNumero))
					continue;

				// La voie est comparée sans les accents
				if (voieCount > 0 && !(Normalizer.normalize(support.voie, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").matches(regexVoie)))
					continue;

				if (typeSelect > -1 && typeId != support.getSupportType().id)
					continue;

				if (villeSelect > -1 && villeId != support.getVille().id)
					continue;

				if (aCreerSelect > -1 && aCreer != support.aCreer)
					continue;

				supportList.add(support);
			}

			this.supports = supportList.toArray(new SupportLight[0]);

		} else {
			// With no criterion at all, the project's full list is shown.
			this.supports = supports;
		}

		showResult();
	}

	public void onButtonClickOnline() {

		int villeSelect = this.VilleSpinner.getTrueSelectedItemPosition();
		int numeroCount = this.NumeroEditText.getText().length();
		int typeSelect = this.TypeSpinner.getTrueSelectedItemPosition();
		int voieCount = this.VoieEditText.getText().length();
		// Unlike the in-memory path, this reads getSelectedItemPosition and treats position 0 as
		// unset. Only positions above 0 are sent as "creer".
		int aCreerSelect = this.ACreerSpinner.getSelectedItemPosition();

		// With every criterion empty, no request is made and only the error dialog appears.
		if (numeroCount <= 0 && typeSelect <= -1 && voieCount <= 0 && villeSelect <= -1 && aCreerSelect <= 0) {

			Controller.createErrorDialog("Erreur", "Au moins un des critères doit être renseigné.");

		} else {
			try {

				Database database = Database.getInstance();

				JSONObject jsonObjectParams = new JSONObject();

				// The city position indexes the global database.villes, not the project's cities.
				// Ids are sent as strings. Number and street are always sent, even when empty.
				if (villeSelect > -1)
					jsonObjectParams.put("ville", String.valueOf(database.villes[villeSelect].id));

				if (typeSelect > -1)
					jsonObjectParams.put("type", String.valueOf(database.supportTypes[typeSelect].id));

				if (aCreerSelect > 0)
					jsonObjectParams.put("creer", String.valueOf(aCreerSelect));

				jsonObjectParams.put("numero", this.NumeroEditText.getText().toString());
				jsonObjectParams.put("voie", this.VoieEditText.getText().toString());

				// The request runs asynchronously; its reply reaches SyncOnlineJson through the
				// callback.
				new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(database, HttpUrl.searchSupport(), jsonObjectParams, new HttpClientOnFinishProcess() {

					@Override
					public void OnFinishProcess(JSONObject jsonObjectResult) {
						SyncOnlineJson(jsonObjectResult);
					}
				}));

			} catch (Exception e) {
				ControllerActivity.createLogFile("SupportSearchAbstractActivity", e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * auth_error is compared as a string, so the numeric 1 and the text "1" are handled alike. For
	 * codes 1 and 2, a dialog is shown and supports is left as it was, without calling showResult.
	 * A missing key or malformed entry raises JSONException, which is logged, and showResult is
	 * skipped.
	 */
	private void SyncOnlineJson(JSONObject jsonObject) {
		try {
			if (jsonObject.get("auth_error").toString().equalsIgnoreCase("1")) {

				Controller.expireDialog();
				return;
			}

			if (jsonObject.get("auth_error").toString().equalsIgnoreCase("2")) {

				Controller.alreadyConnectedDialog();
				return;
			}

			JSONArray jsonArray = jsonObject.getJSONArray("supports");

			// The previous result is replaced by a new array sized from the reply. An empty
			// "supports" array gives an empty result.
			this.supports = new SupportLight[jsonArray.length()];

			for (int i = 0; i < this.supports.length; i++)
				this.supports[i] = new SupportLight(jsonArray.getJSONObject(i));

			showResult();

		} catch (JSONException e) {
			ControllerActivity.createLogFile("SupportSearchAbstractActivity", e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks for confirmation before exporting local changes. OUI starts the export task on the
	 * shared Database; the NON handler does nothing.
	 */
	public void syncOffline() {
		final ListingView listingView = new ListingView(Controller);
		
		listingView.addItem("OUI", R.drawable.ic_menu_valid, new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Database database = Database.getInstance();
				
				new AsyncOfflineExportDatas(Controller).execute(database);
			}
		});
		
		listingView.addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		listingView.show("Cette opération va exporter toutes les données modifiées de votre terminal vers le serveur ! "
				+ "Afin d'éviter tout problème, veillez à ce que votre connexion Internet soit stable et de bonne qualitée "
				+ "(de préférence une connexion Wifi) ! Etes-vous sûr de vouloir continuer ?");
	}
	
	/**
	 * Asks for confirmation before importing the server data onto the device. OUI starts the
	 * import task; the NON handler does nothing.
	 */
	public void modeOffline() {

		final ListingView listingView = new ListingView(Controller);

		listingView.addItem("OUI", R.drawable.ic_menu_valid, new OnClickListener() {

			@Override
			public void onClick(View v) {

				Database database = Database.getInstance();
				
				new AsyncOfflineImportDatas(Controller).execute(database);
			}
		});

		listingView.addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
			}
		});

		listingView.show("Cette opération va importer toutes les données du serveur sur votre terminal ! "
				+ "Afin d'éviter tout problème, veillez à ce que votre connexion Internet soit stable et de bonne qualitée "
				+ "(de préférence une connexion Wifi) ! Etes-vous sûr de vouloir continuer ?");
	}

	/**
	 * Asks for confirmation before leaving offline mode without syncing, as the prompt warns. OUI
	 * starts the exit task; the NON handler does nothing.
	 */
	public void modeOnline() {
		final ListingView listingView = new ListingView(Controller);

		listingView.addItem("OUI", R.drawable.ic_menu_valid, new OnClickListener() {

			@Override
			public void onClick(View v) {

				Database database = Database.getInstance();

				new AsyncOfflineExit(Controller).execute(database);
			}
		});

		listingView.addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		
		listingView.show("Vous êtes sur le point de quitter le mode hors-connexion sans syncronisation préalable ! "
				+ "En continuant, vous perdrez toutes vos modifications non synchronisées ! Etes-vous sûr de vouloir continuer ?");
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Database database = Database.getInstance();
		
		// Three menus: project in offline mode, project online, or no project.
		if (database.projet != null) {
			
			if (database.projet.isOffline) {
				Controller.getMenuInflater().inflate(R.menu.menu_searchchambre_projet_offline, menu);
				
			} else {
				Controller.getMenuInflater().inflate(R.menu.menu_searchchambre_projet, menu);
			}
			
		} else {
			Controller.getMenuInflater().inflate(R.menu.menu_searchchambre, menu);
		}

		// return true so that the menu pop up is opened
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every item returns true, including ids that match no case.
		switch (item.getItemId()) {
		case R.id.actionbar_offline:
			modeOffline();
			break;
		case R.id.actionbar_online_sync:
			syncOffline();
			break;
		case R.id.actionbar_online:
			modeOnline();
			break;
		case R.id.actionbar_projet:

			// Returns to an existing project search page in the history when there is one; if
			// HistoryBackToSearch returns false, it opens a new one.
			if (!Controller.HistoryBackToSearch("Projet"))
				Controller.loadPage(new Parameter("Projet", "default", new String[] {}, "Rechercher un projet", true));

			break;
		case R.id.actionbar_propos:
			Controller.Propos();
			break;
		case R.id.actionbar_deconnexion:
			Controller.exit();
			break;
		}

		return true;
	}

	/**
	 * The index is a position in supports, the last search result. The form receives that
	 * support's id.
	 */
	public void onClickSupport(int index) {
		
		ChangeHistoryParam();
		
		Controller.loadPage(new Parameter("supports.form.SupportForm", "default", new String[] { String.valueOf(supports[index].id) }, "", true));
	}
	
	/**
	 * The index points into database.projet.crits, so this needs a selected project.
	 */
	public void onClickCrit(int index) {
		
		ChangeHistoryParam();
		
		Database database = Database.getInstance();
		
		Controller.loadPage(new Parameter("crits.CritForm", "default", new String[] { String.valueOf(database.projet.crits[index].id) }, "", true));
	}
	
	/**
	 * Called after each successful search, once supports holds the new result.
	 */
	protected abstract void showResult();
	
	/**
	 * Called right before each navigation from this page to a form.
	 */
	protected abstract void ChangeHistoryParam();
}
