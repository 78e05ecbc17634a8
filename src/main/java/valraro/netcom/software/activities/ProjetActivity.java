/*
 * Runs the project search: the form's criteria go to the server, the returned projects fill a
 * table with alternating row colours, and tapping a row fetches that project's details before
 * moving on to support search. The Projets array is shared between these steps and is indexed by
 * each row's view id. When a project is picked, SyncJsonProjet writes the five search criteria
 * into the last History entry. onCreate reads exactly five parameters back to refill the form and
 * run the search again. An offline project already held by the Database singleton bypasses the
 * form entirely.
 */
package valraro.netcom.software.activities;

import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import lib.controller.MyActivity;
import lib.controller.Parameter;
import lib.database.Database;
import lib.database.Operateur;
import lib.database.Projet;
import lib.form.NewEditText;
import lib.form.NewImageButton;
import lib.form.NewSpinner;
import lib.form.NewTextView;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Function;
import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

public class ProjetActivity extends MyActivity {
	/**
	 * Holds the results of the latest search. Row i of the table shows Projets[i] and carries id
	 * i, so the array must stay in step with the table until a row is chosen.
	 */
	private Projet[]		Projets;
	private NewEditText		ProjetEditText;
	private NewSpinner		OperateurSpinner;
	private NewEditText		InseeEditText;
	private NewSpinner		VilleSpinner;
	private NewSpinner		EtatSpinner;
	
	public final ProjetActivity thiss = this;
	
	public ProjetActivity(ControllerActivity act) { super(act); }

	@Override
	public void onCreate() {
		Database database = Database.getInstance();
		// An offline project skips the search form and goes straight to support search for that
		// project.
		if (database.projet != null && database.projet.isOffline) {
			Controller.loadPage(new Parameter("supports.search.table.SupportSearchTable", "default", new String[0], database.projet.Nom + ", " + database.projet.getOperateur().nom + " > Rechercher un support", true));
			return;
		}
		
		// Any earlier project and support selection is dropped before the form is shown.
		database.projet = null;
		database.support = null;
		Controller.getActionBar().show();
		
		Controller.setContentView(R.layout.projet_form_search);
		
		ProjetEditText		= (NewEditText)	Controller.findViewById(R.id.projet_search_projet);
		OperateurSpinner	= (NewSpinner)	Controller.findViewById(R.id.projet_search_operateurs);
		InseeEditText		= (NewEditText)	Controller.findViewById(R.id.projet_search_insee);
		EtatSpinner			= (NewSpinner)	Controller.findViewById(R.id.projet_search_etats);
		VilleSpinner		= (NewSpinner)	Controller.findViewById(R.id.projet_search_villes);
		
		// The adapters must be in place before the restored selections below can be applied.
		OperateurSpinner.setOperateurAdapter(Controller);
		VilleSpinner.setVilleAdapter(Controller);
		EtatSpinner.setProjetEtatAdapter(Controller);
		
		// Five parameters are the criteria saved by SyncJsonProjet: name, operator position, INSEE
		// text, city position and state position. They refill the form, and the search runs again
		// at once.
		if (Controller.Request.Params.length == 5) {			
			ProjetEditText.setText(Controller.Request.Params[0]);
			OperateurSpinner.setSelection(Integer.valueOf(Controller.Request.Params[1]));
			InseeEditText.setText(Controller.Request.Params[2]);
			VilleSpinner.setSelection(Integer.valueOf(Controller.Request.Params[3]));
			EtatSpinner.setSelection(Integer.valueOf(Controller.Request.Params[4]));
			
			onButtonClick();
		}
		
		((NewImageButton) Controller.findViewById(R.id.projet_search_validation)).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					thiss.onButtonClick();
				}
			}
		);
		
	}
	
	
	public void onButtonClick() {
		int projetLength = ProjetEditText.getText().length();
		int inseeLength = InseeEditText.getText().length();
		// Below, a position of -1 counts as no state or city chosen, and a null operator counts as
		// no operator chosen.
		int etat = EtatSpinner.getTrueSelectedItemPosition();
		int ville = VilleSpinner.getTrueSelectedItemPosition();
		Operateur operateur = OperateurSpinner.getOperateurSelected();
		
		// At least one criterion must be set; when all are empty, the server is not called.
		if (projetLength > 0 || inseeLength > 0 || ville > -1 || operateur != null || etat > -1) {
			JSONObject params = new JSONObject();
			try {
				Database database = Database.getInstance();
				// The name is always sent, even when it is empty.
				params.put("projet-nom", ProjetEditText.getText().toString());
				if (operateur != null) params.put("projet-operateur", String.valueOf(operateur.id));
				
				// The city spinner takes priority over the INSEE field, and both go under the
				// projet-ville key. For example, a city position of 2 sends database.villes[2].id,
				// while position -1 sends the typed INSEE text as it is.
				if (ville > -1) {
					params.put("projet-ville", String.valueOf(database.villes[ville].id));
				} else {
					params.put("projet-ville", InseeEditText.getText().toString());
				}
				
				if (etat > -1) params.put("projet-etat", String.valueOf(database.projetEtats[etat].id));
				
				new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(database, HttpUrl.searchProjet(), params, new HttpClientOnFinishProcess() { @Override public void OnFinishProcess(JSONObject json) { SyncJson(json); } }));
			} catch (Exception e) { 
				ControllerActivity.createLogFile("ProjetActivity", e);
				e.printStackTrace(); 
			}
		} else {
			Controller.createErrorDialog("Erreur", "Au moins un des critères doit être renseigné.");
		}
	}
	
	public void SyncJson(JSONObject json) {
		try {
			if (json.get("auth_error").toString().equalsIgnoreCase("1")) {
				Controller.expireDialog();
				return;
			} else if (json.get("auth_error").toString().equalsIgnoreCase("2")) {
				Controller.alreadyConnectedDialog();
				return;
			} else {
				JSONArray projetsJson = json.getJSONArray("projet");
				// A missing projet key or a malformed entry throws, so the catch returns before
				// the table is touched and the previous results stay on screen.
				Projet[] projets = new Projet[projetsJson.length()];
				for (int i = 0; i < projetsJson.length(); i++) {
					projets[i] = new Projet(projetsJson.getJSONObject(i));
				}
				// Projets is replaced only after every entry has parsed.
				Projets = projets;
			}
		} catch (Exception e) { 
			ControllerActivity.createLogFile("ProjetActivity", e);
			e.printStackTrace(); 
			return;
		}
		
		Controller.clearFocus();
			
		int spx20 = Function.convertDp2Px(20);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TableLayout projetTable = (TableLayout) Controller.findViewById(R.id.projet_search_resultat);
		// The old rows, header included, are removed before the new header and results are added.
		projetTable.removeAllViewsInLayout();
		
		NewTextView view = new NewTextView(Controller);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setText("Nom");
		view.setPadding(spx20, spx20, spx20, spx20);
		
		NewTextView view2 = new NewTextView(Controller);
		view2.setGravity(Gravity.CENTER_VERTICAL);
		view2.setText("Opérateur");
		view2.setPadding(spx20, spx20, spx20, spx20);
		
		NewTextView view3 = new NewTextView(Controller);
		view3.setGravity(Gravity.CENTER_VERTICAL);
		view3.setText("Etat");
		view3.setPadding(spx20, spx20, spx20, spx20);
		
		TableRow tr = new TableRow(Controller);
		tr.addView(view);
		tr.addView(view2);
		tr.addView(view3);
		tr.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor_0));
		projetTable.addView(tr, params);
		
		int color1 = Controller.getResources().getColor(R.color.bgColor_1);
		int color2 = Controller.getResources().getColor(R.color.bgColor_2);
		
		// color1 and color2 swap after each row, so even rows get bgColor_1 and odd rows get
		// bgColor_2. onTouch relies on this parity when it restores a cancelled row.
		for (int i = 0; i < Projets.length; i++) {
			view = new NewTextView(Controller);
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setText(Projets[i].Nom);
			view.setPadding(spx20, spx20, spx20, spx20);
			
			view2 = new NewTextView(Controller);
			view2.setGravity(Gravity.CENTER_VERTICAL);
			view2.setText(Projets[i].getOperateur().nom);
			view2.setPadding(spx20, spx20, spx20, spx20);
			
			view3 = new NewTextView(Controller);
			view3.setGravity(Gravity.CENTER_VERTICAL);
			view3.setText(Projets[i].getEtat().nom);
			view3.setPadding(spx20, spx20, spx20, spx20);
			
			tr = new TableRow(Controller);
			tr.addView(view);
			tr.addView(view2);
			tr.addView(view3);
			tr.setBackgroundColor(color1);
			tr.setFocusable(true);
			tr.setClickable(true);
			// The row id is the index into Projets that onTouch uses to find the tapped project.
			tr.setId(i);
			tr.setOnTouchListener(new View.OnTouchListener() { @Override public boolean onTouch(View view, MotionEvent event) { return thiss.onTouch(view, event); } });
			projetTable.addView(tr, params);
			
			int couleurTemp = color2;
			color2 = color1;
			color1 = couleurTemp;
		}
	}
	
	
	/**
	 * Returning true for every event keeps the row receiving the whole gesture. Down highlights
	 * the row, up requests the tapped project's details, and cancel restores the stripe colour
	 * from the id's parity; for example, id 3 is odd and gets bgColor_2.
	 */
	public boolean onTouch(final View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor_3));
				break;
			case MotionEvent.ACTION_UP:
				JSONObject params = new JSONObject();
				try {
					Database database = Database.getInstance();
					// This relies on Projets still holding the list that built this row.
					params.put("projet", Projets[v.getId()].id);
					// v is final so the callback can pass the tapped row on to SyncJsonProjet.
					new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(database, HttpUrl.getProjet(), params, new HttpClientOnFinishProcess() { @Override public void OnFinishProcess(JSONObject json) { SyncJsonProjet(json, v); } }));
				} catch (Exception e) { 
					ControllerActivity.createLogFile("ProjetActivity", e);
					e.printStackTrace(); 
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (v.getId()%2 == 0) 	v.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor_1));
				else 					v.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor_2));
				break;
			default: 
				break;
		}
		return true;
	}
	
	
	/**
	 * On a successful reply, the tapped project becomes database.projet, receives its cities,
	 * cables, supports and crits from the reply, and is marked selected; the search criteria are
	 * then saved before support search opens. An auth_error of 1 shows the expiry dialog, and 2
	 * shows the already-connected dialog.
	 */
	public void SyncJsonProjet(JSONObject json, View v) {
		try {
			if (json.get("auth_error").toString().equalsIgnoreCase("1")) {
				Controller.expireDialog();
			} else if (json.get("auth_error").toString().equalsIgnoreCase("2")) {
				Controller.alreadyConnectedDialog();
			} else {
				Database database = Database.getInstance();
				// The project is read from Projets before the array is emptied just below.
				database.projet = Projets[v.getId()];
				database.projet.setEquipementTypes();
				database.projet.setVilles(json.getJSONArray("villes"));
				database.projet.setProjetCables(json.getJSONArray("projets_cables"));
				database.projet.setSupports(json.getJSONArray("supports"));
				database.projet.setCrits(json.getJSONArray("crits"));
				database.projet.isSelected = true;
				
				Projets = new Projet[0];
				
				// These five values are the ones onCreate checks for, so returning to this page
				// refills the form and runs the search again. Spinner values are stored as
				// positions, not ids.
				Controller.History[Controller.History.length-1].Params = new String[5];
				Controller.History[Controller.History.length-1].Params[0] = ProjetEditText.getText().toString();
				Controller.History[Controller.History.length-1].Params[1] = String.valueOf(OperateurSpinner.getSelectedItemPosition());
				Controller.History[Controller.History.length-1].Params[2] = InseeEditText.getText().toString();
				Controller.History[Controller.History.length-1].Params[3] = String.valueOf(VilleSpinner.getSelectedItemPosition());
				Controller.History[Controller.History.length-1].Params[4] = String.valueOf(EtatSpinner.getSelectedItemPosition());
				
				// The page title joins the project name and its operator's name.
				Controller.loadPage(new Parameter("supports.search.table.SupportSearchTable", "default", new String[0], database.projet.Nom + ", " + database.projet.getOperateur().nom + " > Rechercher un support", true));
			}
		} catch (Exception e) { 
			ControllerActivity.createLogFile("ProjetActivity", e);
			e.printStackTrace();
		}
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Controller.getMenuInflater().inflate(R.menu.menu_projet, menu);
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Clears database.projet and opens support search with no project selected.
			case R.id.actionbar_chambre:
				Database database = Database.getInstance();
				database.projet = null;
				Controller.loadPage(new Parameter("supports.search.table.SupportSearchTable", "default", new String[0], "Rechercher un support", true));
				break;
			case R.id.actionbar_deconnexion:
				Controller.exit();
				break;
			case R.id.actionbar_propos:
				Controller.Propos();
				break;
		}
		return true;
	}

}
