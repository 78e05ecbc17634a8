/*
 * Shows a dialog where the user picks a pole model through cascading spinners (height, nature,
 * type, descriptif, model) and stores the pick on the current support. The constructor reads the
 * database models into a tree of inner classes, merging entries whose names match
 * case-insensitively, then builds the form and links each spinner's selection to filling the next
 * level. Each refill first empties the levels below and hides the Valider button, which comes back
 * only once a model is selected. Callers construct the selector and then call show; Valider saves
 * the model as the current or replacement one and closes the dialog.
 */
package lib.modele;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;
import valraro.netcom.software.activities.supports.form.SupportFormActivity;

import lib.database.Database;
import lib.database.PoteauModele;
import lib.form.NewButton;
import lib.form.NewSpinner;
import lib.form.NewTextView;

import utils.Function;

public class ModeleSelecteur {
	
	public ControllerActivity			Controller;
	public SupportFormActivity			Support;
	public Dialog						Dialog;
	/**
	 * LLOnlyPoteau groups the nature, type and descriptif spinners so the potelet case can hide
	 * them all at once; ButtonValider is the container hidden by ResetSpinnerModele and shown by
	 * setBoutonValider.
	 */
	public LinearLayout				Form, LLOnlyPoteau, ButtonValider;
	public NewSpinner					SpinnerNature, SpinnerType, SpinnerDescriptif, SpinnerHauteur, SpinnerModele;
	public NewTextView					FieldDestination;
	
	
	public static final int	MODELE_ACTUEL								= 1;
	public static final int	MODELE_REMPLACEMENT							= 2;
	
	/**
	 * Root of the choice tree, starting with a "---" placeholder. Spinner positions are used
	 * directly as indexes into these arrays, so every adapter must be built from the same arrays
	 * that are later indexed.
	 */
	public ModeleHauteur[]				ModeleHauteur						= {
	new ModeleHauteur("---", new ModeleNature[] {})							};
	
	/**
	 * onFinish compares this with MODELE_ACTUEL only; any other value, MODELE_REMPLACEMENT
	 * included, updates the replacement model.
	 */
	public int							ModeleSelection						= 0;
	
	
	/**
	 * field receives the chosen model's name, and type is stored in ModeleSelection to choose
	 * which support model onFinish replaces.
	 */
	public ModeleSelecteur(SupportFormActivity activity, NewTextView field, int type) {
		Database			db				= Database.getInstance();
		int					padding			= Function.convertDp2Px(20);
		LayoutParams		lpFill			= new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		NewTextView			textView		= null;
		LinearLayout		ll				= null;
		boolean				potelet			= false;
		
		this.Support		= activity;
		this.Controller		= this.Support.Controller;
		this.FieldDestination	= field;
		this.ModeleSelection	= type;
		
		
		this.Form = new LinearLayout(this.Controller);
		this.Form.setOrientation(LinearLayout.VERTICAL);
		this.Form.setPadding(padding, padding, padding, padding);
		
		// Each accepted database model becomes a one-branch chain that AddModeleHauteur merges
		// into the tree, so models sharing a height, nature, type and descriptif end up under one
		// path.
		for (int i = 0; i < db.poteauModeles.length; i++) {
			final PoteauModele	poteau	= db.poteauModeles[i];
			
			// Only models of the first entry in poteauModeleTypes are kept, and among them those
			// with a non-negative id and a non-zero height, plus ids -10 and -11, which still have
			// to match that type.
			if (poteau.type.equals(db.poteauModeleTypes[0].nom) && ((poteau.id >= 0 && poteau.hauteur != 0) || poteau.id == -10 || poteau.id == -11)) {
				// Recomputed for each model; for ids -10 and -11 every level is named "Potelet",
				// so both land on the same single path whatever their own height or nature.
				potelet	= poteau.id == -10 || poteau.id == -11;
				
				// Example: two models of height 12 with natures X and Y give one "12" entry whose
				// Nature array is {"---", X, Y}, since the second chain merges into the existing
				// "12".
				this.AddModeleHauteur(
				new ModeleHauteur(potelet ? "Potelet" : String.valueOf(poteau.hauteur), new ModeleNature[] {
				new ModeleNature(potelet ? "Potelet" : poteau.nature, new ModeleType[] {
				new ModeleType(potelet ? "Potelet" : poteau.type_1, new ModeleDescriptif[] {
				new ModeleDescriptif(potelet ? "Potelet" : poteau.description, new ModeleModele[] {
				new ModeleModele(poteau.id, poteau.modele) })})})}
				));
			};
		};
		
		// Sits inside the height row, between the height and model spinners, so hiding it leaves
		// only those two visible.
		LLOnlyPoteau	= new LinearLayout(this.Controller);
		LLOnlyPoteau.setOrientation(LinearLayout.HORIZONTAL);
		LLOnlyPoteau.setGravity(Gravity.CENTER_VERTICAL);
		
		textView		= new NewTextView(this.Controller);
		textView.setText("Nature :");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		LLOnlyPoteau.addView(textView);
		
		this.SpinnerNature	= (NewSpinner)this.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
		LLOnlyPoteau.addView(this.SpinnerNature);
		
		textView		= new NewTextView(this.Controller);
		textView.setText("Type :");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		LLOnlyPoteau.addView(textView);
		
		this.SpinnerType	= (NewSpinner)this.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
		LLOnlyPoteau.addView(this.SpinnerType);
		
		textView		= new NewTextView(this.Controller);
		textView.setText("Descriptif :");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		LLOnlyPoteau.addView(textView);
		
		this.SpinnerDescriptif	= (NewSpinner)this.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
		LLOnlyPoteau.addView(this.SpinnerDescriptif);
		
		
		ll				= new LinearLayout(this.Controller);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		
		textView		= new NewTextView(this.Controller);
		textView.setText("Hauteur :");
		textView.setPadding(padding, 0, 0, 0);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		ll.addView(textView);
		
		this.SpinnerHauteur	= (NewSpinner)this.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
		ll.addView(this.SpinnerHauteur);
		
		ll.addView(this.LLOnlyPoteau);
		
		textView		= new NewTextView(this.Controller);
		textView.setText("Modèle :");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		ll.addView(textView);
		
		this.SpinnerModele	= (NewSpinner)this.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
		ll.addView(this.SpinnerModele);
		
		this.Form.addView(ll, lpFill);
		
		
		ll	= new LinearLayout(this.Controller);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setPadding(0, padding, 0, 0);
		// With a weight sum of 1 and a weight of 0.5 on each container, Retour and Valider each
		// take half the row, left- and right-aligned.
		ll.setWeightSum(1);
		
		final LayoutParams x50 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.5f);
		
		LinearLayout subLL = new LinearLayout(this.Controller);
		subLL.setOrientation(LinearLayout.HORIZONTAL);
		subLL.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		subLL.setPadding(0, 0, 0, 0);
		
		NewButton tmpBtnRetour = (NewButton)this.Controller.getLayoutInflater().inflate(R.layout.new_button, null);
		tmpBtnRetour.setText("Retour");
		// Retour closes the dialog without touching the database or the destination field.
		tmpBtnRetour.setOnClickListener(new OnClickListener() { public void onClick(View view) { dismiss(); } });
		subLL.addView(tmpBtnRetour);
		
		ll.addView(subLL, x50);
		
		this.ButtonValider = new LinearLayout(this.Controller);
		this.ButtonValider.setOrientation(LinearLayout.HORIZONTAL);
		this.ButtonValider.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		this.ButtonValider.setPadding(0, 0, 0, 0);
		
		NewButton tmpBtnValider = (NewButton)this.Controller.getLayoutInflater().inflate(R.layout.new_button, null);
		tmpBtnValider.setText("Valider");
		tmpBtnValider.setOnClickListener(new OnClickListener() { public void onClick(View view) { onFinish(); } });
		this.ButtonValider.addView(tmpBtnValider);
		
		ll.addView(this.ButtonValider, x50);
		
		this.Form.addView(ll, lpFill);
		
		
		// The adapter is bound to the array as it stands after the loop; AddModeleHauteur swaps
		// the field for a new array, so later additions would not appear here while indexes would
		// follow the new array.
		this.SpinnerHauteur.setAdapter(new ArrayAdapter<ModeleHauteur>(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, this.ModeleHauteur));
		
		// These resets must come after ButtonValider is created, because ResetSpinnerModele hides
		// it.
		this.ResetSpinnerNature();
		this.ResetSpinnerType();
		this.ResetSpinnerDescriptif();
		this.ResetSpinnerModele();
		
		// Each listener fills the next spinner from the current selection, forming the chain
		// height, nature, type, descriptif, model; a model selection is what reveals Valider.
		this.SpinnerHauteur.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> a, View v, int p, long l) { setSpinnerNature(); };
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		this.SpinnerNature.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> a, View v, int p, long l) { setSpinnerType(); };
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		this.SpinnerType.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> a, View v, int p, long l) { setSpinnerDescriptif(); };
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		this.SpinnerDescriptif.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> a, View v, int p, long l) { setSpinnerModele(); };
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		this.SpinnerModele.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> a, View v, int p, long l) { setBoutonValider(); };
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
	};
	
	/**
	 * Fills the nature level for the chosen height, after emptying all lower levels so no stale
	 * entries remain below.
	 */
	public void setSpinnerNature() {
		this.ResetSpinnerType();
		this.ResetSpinnerDescriptif();
		this.ResetSpinnerModele();
		
		final ModeleHauteur value	= this.ModeleHauteur[this.SpinnerHauteur.getSelectedItemPosition()];
		
		// Potelet.
		if (value.Nom.equals("Potelet")) {
			this.LLOnlyPoteau.setVisibility(View.GONE);
			
			// Index 1 is used at every level because index 0 is always the "---" placeholder and
			// every potelet model sits under the single "Potelet" child created by the merge.
			this.SpinnerModele.setAdapter(new ArrayAdapter<ModeleModele>(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, value.Nature[1].Type[1].Descriptif[1].Modele));
		} else {
			if (value.Nature.length > 0) {
				// Shown again here because a previous potelet choice may have hidden it.
				this.LLOnlyPoteau.setVisibility(View.VISIBLE);
				
				this.SpinnerNature.setAdapter(new ArrayAdapter<ModeleNature>(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, value.Nature));
			};
		};
	};
	
	public void setSpinnerType() {
		this.ResetSpinnerDescriptif();
		this.ResetSpinnerModele();
		
		// The selected positions of the upper spinners index the same arrays their adapters were
		// built from, which keeps the path in step with what is displayed.
		this.SpinnerType.setAdapter(new ArrayAdapter<ModeleType>(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, this.ModeleHauteur[this.SpinnerHauteur.getSelectedItemPosition()].Nature[this.SpinnerNature.getSelectedItemPosition()].Type));
	};
	
	public void setSpinnerDescriptif() {
		this.ResetSpinnerModele();
		
		this.SpinnerDescriptif.setAdapter(new ArrayAdapter<ModeleDescriptif>(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, this.ModeleHauteur[this.SpinnerHauteur.getSelectedItemPosition()].Nature[this.SpinnerNature.getSelectedItemPosition()].Type[this.SpinnerType.getSelectedItemPosition()].Descriptif));
	};
	
	/**
	 * Called when a descriptif is selected; reads the model list at the end of the selected path.
	 */
	public void setSpinnerModele() {
		final ModeleModele[] modele = this.ModeleHauteur[this.SpinnerHauteur.getSelectedItemPosition()].Nature[this.SpinnerNature.getSelectedItemPosition()].Type[this.SpinnerType.getSelectedItemPosition()].Descriptif[this.SpinnerDescriptif.getSelectedItemPosition()].Modele;
		// The "---" placeholder descriptifs have no models, so picking any placeholder along the
		// path ends here, keeping Valider hidden.
		if (modele.length == 0) {
			this.ResetSpinnerModele();
		} else {
			this.SpinnerModele.setAdapter(new ArrayAdapter<ModeleModele>(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, this.ModeleHauteur[this.SpinnerHauteur.getSelectedItemPosition()].Nature[this.SpinnerNature.getSelectedItemPosition()].Type[this.SpinnerType.getSelectedItemPosition()].Descriptif[this.SpinnerDescriptif.getSelectedItemPosition()].Modele));
		};
	};
	
	/**
	 * Reached only through a model selection, so the button is shown just when a real model is
	 * displayed.
	 */
	public void setBoutonValider() {
		this.ButtonValider.setVisibility(View.VISIBLE);
	};
	
	/**
	 * Resolves the selected model id along the same path the spinners show, fetches the full
	 * PoteauModele from the database and stores it on the support, then closes the dialog.
	 */
	public void onFinish() {
		Database		db			= Database.getInstance();
		final ModeleHauteur hauteur		= this.ModeleHauteur[this.SpinnerHauteur.getSelectedItemPosition()];
		// The potelet path ignores the hidden nature, type and descriptif spinners and reads
		// models from the fixed index 1 chain, matching what setSpinnerNature put in the model
		// spinner.
		final PoteauModele	newPoteau	= hauteur.Nom.equals("Potelet") ? db.getPoteauModeleById(hauteur.Nature[1].Type[1].Descriptif[1].Modele[this.SpinnerModele.getSelectedItemPosition()].Id) : db.getPoteauModeleById(hauteur.Nature[this.SpinnerNature.getSelectedItemPosition()].Type[this.SpinnerType.getSelectedItemPosition()].Descriptif[this.SpinnerDescriptif.getSelectedItemPosition()].Modele[this.SpinnerModele.getSelectedItemPosition()].Id);
		
		if (this.ModeleSelection == ModeleSelecteur.MODELE_ACTUEL) {
			db.support.poteauModele		= newPoteau;
			
			// Changing the current model can change collisions, so each mask graphic re-checks
			// them before the rose display is redrawn.
			for (int i = 0; i < this.Support.MasqueForm.length; i++) {
				this.Support.MasqueForm[i].MasqueGraphique.checkAllColision();
			};
			
			this.Support.Rosace.refreshBackground();
			// the new background's pole icon is turned to the orientation again
			this.Support.Rosace.RefreshAnglePoteau();
			
			// Reads the name back through the support's getter rather than from the spinner, so
			// the field shows what the support now holds.
			this.FieldDestination.setText(db.support.getPoteauModele().modele);
		} else {
			// The replacement path skips the collision and rose refresh and updates only the
			// replacement model and its field.
			db.support.poteauRtModele	= newPoteau;
			
			this.FieldDestination.setText(db.support.getPoteauRtModele().modele);
		};
		this.dismiss();
	};
	
	/**
	 * Used in the constructor to start the nature spinner empty; setSpinnerNature does not call
	 * it, so a hidden nature spinner keeps its last list during a potelet choice.
	 */
	public void ResetSpinnerNature() {
		// Initialise le spinner avec une liste vide.
		this.SpinnerNature.setAdapter(new ArrayAdapter<ModeleNature>(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, new ModeleNature[] {}));
	};
	
	public void ResetSpinnerType() {
		// Initialise le spinner avec une liste vide.
		this.SpinnerType.setAdapter(new ArrayAdapter<ModeleType>(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, new ModeleType[] {}));
	};
	
	public void ResetSpinnerDescriptif() {
		// Initialise le spinner avec une liste vide.
		this.SpinnerDescriptif.setAdapter(new ArrayAdapter<ModeleDescriptif>(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, new ModeleDescriptif[] {}));
	};
	
	/**
	 * Hiding Valider here ties its visibility to the model list: any refill of an upper level
	 * passes through this reset, so a stale selection cannot be confirmed.
	 */
	public void ResetSpinnerModele() {
		this.ButtonValider.setVisibility(View.GONE);
		
		// Initialise le spinner avec une liste vide.
		this.SpinnerModele.setAdapter(new ArrayAdapter<ModeleModele>(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, new ModeleModele[] {}));
	};
	
	/**
	 * Merges a height branch into the tree: an entry with the same name, ignoring case, absorbs
	 * the new natures, otherwise the element is appended.
	 */
	public void AddModeleHauteur(ModeleHauteur element) {
		boolean exists = false;
		
		for (int i = 0; i < this.ModeleHauteur.length; i++) {
			// The loop does not stop at the first match; because merging keeps names unique, at
			// most one entry matches.
			if (this.ModeleHauteur[i].Nom.equalsIgnoreCase(element.Nom)) {
				this.ModeleHauteur[i].AddArrayNature(element.Nature);
				
				exists	= true;
			};
		};
		
		if (exists) {
			return;
		};
		
		// Arrays are grown by one through a full copy, so the field points to a new array after
		// each append.
		ModeleHauteur[] newArray = new ModeleHauteur[this.ModeleHauteur.length + 1];
		for (int i = 0; i < this.ModeleHauteur.length; i++ ) {
			newArray[i] = this.ModeleHauteur[i];
		};
		newArray[this.ModeleHauteur.length] = element;
		this.ModeleHauteur = newArray;
	};
	
	/**
	 * Wraps the form in a titled, scrollable dialog sized to the screen width and returns this so
	 * construction and display can be chained.
	 */
	public ModeleSelecteur show(final String title) {
		LayoutParams lpFill		= new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		final int padding		= Function.convertDp2Px(20);
		
		final NewTextView newTitleTextView	= new NewTextView(this.Support.Controller);
		newTitleTextView.setText(title);
		newTitleTextView.setTextColor(this.Support.Controller.getResources().getColor(R.color.white));
		newTitleTextView.setBackgroundResource(R.drawable.title_background);
		newTitleTextView.setPadding(padding, padding, padding, padding);
		
		// Master layout.
		final LinearLayout	newMasterlayout	= new LinearLayout(this.Support.Controller);
		newMasterlayout.setOrientation(LinearLayout.VERTICAL);
		newMasterlayout.setFocusable(true);
		newMasterlayout.setFocusableInTouchMode(true); // Force le fait qu'un autre élément ne puisse pas prendre le focus par défaut.
		newMasterlayout.addView(newTitleTextView, lpFill);
		// Form is attached to this new layout, and a view can have only one parent, so show is
		// meant to be called once per instance.
		newMasterlayout.addView(this.Form, lpFill);
		
		// ScrollView.
		final ScrollView s = new ScrollView(this.Support.Controller);
		s.setBackgroundColor(this.Support.Controller.getResources().getColor(R.color.bgColor));
		s.addView(newMasterlayout, lpFill);
		
		// Dialog.
		this.Dialog = new Dialog(this.Support.Controller);
		// The custom title view replaces the window title, so the default one is removed.
		this.Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.Dialog.setContentView(s, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// The attributes are copied first so only width and height change, giving a full-width
		// dialog whose height follows its content.
		final WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		wmlp.copyFrom(this.Dialog.getWindow().getAttributes());
		wmlp.width 		= LayoutParams.MATCH_PARENT;
		wmlp.height 	= LayoutParams.WRAP_CONTENT;
		this.Dialog.getWindow().setAttributes(wmlp);
		
		// The form has only spinners and buttons, so the soft keyboard is kept hidden when the
		// dialog opens.
		this.Dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.Dialog.show();
		return this;
	};
	
	/**
	 * Dialog is created in show, so this must only be called after show.
	 */
	public ModeleSelecteur dismiss() {
		this.Dialog.dismiss();
		return this;
	};
	
	
	// -------------------------------------------------------------------------------------------
	// Objets utilisé pour gérer les spinners.
	public class ModeleHauteur {
		public String 		Nom							= "";
		/**
		 * This initializer runs before the constructor body, so every height starts with a "---"
		 * nature at index 0 and real natures begin at index 1.
		 */
		public ModeleNature[] Nature						= { new ModeleNature("---", new ModeleType[] {}) };
		
		/**
		 * Natures are merged through AddArrayNature rather than assigned, which keeps the
		 * placeholder and removes duplicate names.
		 */
		public ModeleHauteur(String Name, ModeleNature[] Nature) {
			this.Nom = Name;
			this.AddArrayNature(Nature);
		};
		
		public void AddArrayNature(ModeleNature[] elements) {
			for (int i = 0; i < elements.length; i++) {
				this.AddNature(elements[i]);
			};
		};
		
		/**
		 * Same merge rule as AddModeleHauteur one level down: a matching name, ignoring case,
		 * merges the types into the existing nature.
		 */
		public void AddNature(ModeleNature element) {
			boolean exists = false;
			
			for (int i = 0; i < this.Nature.length; i++) {
				if (this.Nature[i].Nom.equalsIgnoreCase(element.Nom)) {
					this.Nature[i].AddArrayType(element.Type);
					
					exists	= true;
				};
			};
			
			if (exists) {
				return;
			};
			
			ModeleNature[] newArray = new ModeleNature[this.Nature.length + 1];
			for (int i = 0; i < this.Nature.length; i++ ) {
				newArray[i] = this.Nature[i];
			};
			newArray[this.Nature.length] = element;
			this.Nature = newArray;
		};
		
		public String toString() {
			return this.Nom;
		}
	};
	
	public class ModeleNature {
		public String 		Nom							= "";
		/**
		 * Each nature starts with a "---" type placeholder at index 0, like the level above.
		 */
		public ModeleType[] 	Type						= { new ModeleType("---", new ModeleDescriptif[] {}) };
		
		public ModeleNature(String Name, ModeleType[] Type) {
			this.Nom = Name;
			this.AddArrayType(Type);
		};
		
		public void AddArrayType(ModeleType[] elements) {
			for (int i = 0; i < elements.length; i++) {
				this.AddType(elements[i]);
			};
		};
		
		/**
		 * A matching type name, ignoring case, absorbs the new descriptifs; otherwise the type is
		 * appended by copying the array.
		 */
		public void AddType(ModeleType element) {
			boolean exists = false;
			
			for (int i = 0; i < this.Type.length; i++) {
				if (this.Type[i].Nom.equalsIgnoreCase(element.Nom)) {
					this.Type[i].AddArrayDescriptif(element.Descriptif);
					
					exists	= true;
				};
			};
			
			if (exists) {
				return;
			};
			
			ModeleType[] newArray = new ModeleType[this.Type.length + 1];
			for (int i = 0; i < this.Type.length; i++ ) {
				newArray[i] = this.Type[i];
			};
			newArray[this.Type.length] = element;
			this.Type = newArray;
		};
		
		public String toString() {
			return this.Nom;
		}
	};
	
	public class ModeleType {
		public String 			Nom						= "";
		/**
		 * Each type starts with a "---" descriptif that has no models, which is what makes
		 * setSpinnerModele reset when it is picked.
		 */
		public ModeleDescriptif[] Descriptif				= { new ModeleDescriptif("---", new ModeleModele[] {}) };
		
		public ModeleType(String Name, ModeleDescriptif[] Descriptif) {
			this.Nom = Name;
			this.AddArrayDescriptif(Descriptif);
		};
		
		public void AddArrayDescriptif(ModeleDescriptif[] elements) {
			for (int i = 0; i < elements.length; i++) {
				this.AddDescriptif(elements[i]);
			};
		};
		
		public void AddDescriptif(ModeleDescriptif element) {
			boolean exists = false;
			
			for (int i = 0; i < this.Descriptif.length; i++) {
				if (this.Descriptif[i].Nom.equalsIgnoreCase(element.Nom)) {
					this.Descriptif[i].AddArrayModele(element.Modele);
					
					exists	= true;
				};
			};
			
			if (exists) {
				return;
			};
			
			ModeleDescriptif[] newArray = new ModeleDescriptif[this.Descriptif.length + 1];
			for (int i = 0; i < this.Descriptif.length; i++ ) {
				newArray[i] = this.Descriptif[i];
			};
			newArray[this.Descriptif.length] = element;
			this.Descriptif = newArray;
		};
		
		public String toString() {
			return this.Nom;
		}
	};
	
	public class ModeleDescriptif {
		public String 			Nom						= "";
		/**
		 * Unlike the upper levels, the model list has no placeholder, so index 0 is already a real
		 * model.
		 */
		public ModeleModele[] 	Modele					= new ModeleModele[] {};
		
		public ModeleDescriptif(String Name, ModeleModele[] Modele) {
			this.Nom = Name;
			this.AddArrayModele(Modele);
		};
		
		public void AddArrayModele(ModeleModele[] elements) {
			for (int i = 0; i < elements.length; i++) {
				this.AddModele(elements[i]);
			};
		};
		
		/**
		 * A model whose name matches an existing one, ignoring case, is dropped, so the first
		 * model's id is kept for that name on that path.
		 */
		public void AddModele(ModeleModele element) {
			boolean exists = false;
			
			for (int i = 0; i < this.Modele.length; i++) {
				if (this.Modele[i].Nom.equalsIgnoreCase(element.Nom)) {
					exists	= true;
				};
			};
			
			if (exists) {
				return;
			};
			
			ModeleModele[] newArray = new ModeleModele[this.Modele.length + 1];
			for (int i = 0; i < this.Modele.length; i++ ) {
				newArray[i] = this.Modele[i];
			};
			newArray[this.Modele.length] = element;
			this.Modele = newArray;
		};
		
		public String toString() {
			return this.Nom;
		}
	};
	
	/**
	 * Id is what onFinish passes to getPoteauModeleById; Nom is what the spinner displays through
	 * toString.
	 */
	public class ModeleModele {
		public  int Id;
		public  String Nom;
		
		public ModeleModele(int Id, String Name) {
			this.Id = Id;
			this.Nom = Name;
		};
		
		public String toString() {
			return this.Nom;
		}
	};
};
