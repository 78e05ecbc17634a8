/*
 * Dialog form for creating or editing one equipment of the current support: a name field, a type
 * spinner, and a table listing each cable of db.projet with a checkbox. Either constructor sets
 * EquipementSelected and the Nouveau flag, then Construct and EditForm build the view tree into
 * Layout; show wraps Layout in a scrollable, titled Dialog. onClickSave copies the name, type and
 * checked cables onto EquipementSelected and appends it to the support's equipments when it is
 * new. Each dismissal refreshes the owning EquipementShow's table.
 */
package lib.equipement;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import lib.database.Database;
import lib.database.Equipement;
import lib.database.ProjetCable;
import lib.form.NewButton;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewSpinner;
import lib.form.NewTextView;

import utils.Function;

public class EquipementForm {
	
	/**
	 * Created in show; dismiss and both button handlers depend on it existing.
	 */
	public Dialog Dialog;
	public ControllerActivity Controller;
	public EquipementShow EquipementShow;
	public LinearLayout Layout;
	public NewEditText EditNom;
	public NewSpinner SpinnerType;
	/**
	 * Holds one checkbox per entry of db.projet.getProjetCables(), at the same index; onClickSave
	 * reads them by that index.
	 */
	public NewCheckBox[] CheckBoxCable;
	/**
	 * The object the form edits. For an existing equipment this is the very element of the
	 * support's array, so saving changes it in place.
	 */
	public Equipement EquipementSelected;
	/**
	 * True when EquipementSelected is a new object that onClickSave must append to the support's
	 * equipments.
	 */
	public boolean Nouveau;
	
	/**
	 * Constructeur pour nouvel equipement
	 */
	public EquipementForm(EquipementShow EquipementShow) {
		Database db = Database.getInstance();
		this.EquipementShow = EquipementShow;
		// A new equipment starts with id -1 and an empty name.
		EquipementSelected = new Equipement(-1, "", db.projet, null);
		Nouveau = true;
		Construct();
	}
	/**
	 * Constructeur pour selection equipement
	 */
	public EquipementForm(EquipementShow EquipementShow, int equipementIndex) {
		Database db = Database.getInstance();
		this.EquipementShow = EquipementShow;
		Equipement[] equipements = db.support.getEquipements();
		// equipementIndex must be a valid index into the support's current equipments, or this
		// throws; the element is referenced, not copied.
		EquipementSelected = equipements[equipementIndex];
		Nouveau = false;
		Construct();
	}
	
	/**
	 * Initialise la vue principale
	 */
	public void Construct() {
		// Controller is reached through EquipementShow.Support, so EquipementShow must be set
		// before this runs, as both constructors do.
		Controller = EquipementShow.Support.Controller;
		Layout = new LinearLayout(Controller);
		Layout.setOrientation(LinearLayout.VERTICAL);
		int tmpPadding = Function.convertDp2Px(20);
		Layout.setPadding(tmpPadding, tmpPadding, tmpPadding, tmpPadding);
		EditForm();
	}
	
	/**
	 * Construit le contenu du formulaire
	 */
	public void EditForm() {
		
		Database db = Database.getInstance();
		// Clears earlier content so EditForm can rebuild the form from EquipementSelected without
		// duplicating rows.
		Layout.removeAllViews();
		
		LinearLayout.LayoutParams lpMATCH = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lpWRAP_CONTENT = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// Spacing values in dp, converted once to pixels for the paddings below.
		final int _5 = Function.convertDp2Px(5);
		final int _10 = Function.convertDp2Px(10);
		final int _20 = Function.convertDp2Px(20);
		final int _30 = Function.convertDp2Px(30);
		final int _50 = Function.convertDp2Px(50);
		
		LinearLayout Row;
		LinearLayout Col;
		NewTextView TextView;
		
		/*** Nom et type ***/
		Row = new LinearLayout(Controller);
		Row.setOrientation(LinearLayout.HORIZONTAL);
		Row.setPadding(0,_10,0,_10);
			
			/* Col 1 */
			TextView = new NewTextView(Controller);
			TextView.setText("Nom :");
			TextView.setGravity(Gravity.CENTER_VERTICAL);
			TextView.setPadding(_30, 0, 0, 0);
			Row.addView(TextView);
			
			/* Col 2 */
			EditNom = (NewEditText) Controller.getLayoutInflater().inflate(R.layout.new_edit_text_margin, null);
			EditNom.setText(EquipementSelected.nom);
			Row.addView(EditNom);
			
			/* Col 3 */
			TextView = new NewTextView(Controller);
			TextView.setText("Type :");
			TextView.setGravity(Gravity.CENTER_VERTICAL);
			Row.addView(TextView);
			
			/* Col 4 */
			SpinnerType = (NewSpinner) Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
			SpinnerType.setProjetEquipementTypeAdapter(Controller);
			
			// Without a type, the spinner keeps whatever selection its adapter starts with.
			if(EquipementSelected.getEquipementType() != null) 
				SpinnerType.setSelectionByIdProjetEquipementType(Controller, EquipementSelected.getEquipementType().id);
			Row.addView(SpinnerType);
			
		Layout.addView(Row, lpMATCH);
		
		
		
		
		/*** Table ***/
		TableRow.LayoutParams lpTableRow_MATCH_PARENT = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		TableLayout Table = new TableLayout(Controller);
		
		// Header
		TableRow TableRow = new TableRow(Controller);
			
			/* Col 1 */
			TextView = new NewTextView(Controller);
			TextView.setText("Select");
			TextView.setPadding(_10, _10, _10, _10);
			TableRow.addView(TextView);

			/* Col 2 */
			TextView = new NewTextView(Controller);
			TextView.setText("N°");
			TextView.setPadding(_20, _10, _20, _10);
			TableRow.addView(TextView);

			/* Col 3 */
			TextView = new NewTextView(Controller);
			TextView.setText("Nom des câbles");
			TextView.setPadding(_20, _10, _20, _10);
			TableRow.addView(TextView);

			/* Col 4 */
			TextView = new NewTextView(Controller);
			TextView.setText("De");
			TextView.setPadding(_20, _10, _20, _10);
			TableRow.addView(TextView);

			/* Col 5 */
			TextView = new NewTextView(Controller);
			TextView.setText("Vers");
			TextView.setPadding(_20, _10, _20, _10);
			TableRow.addView(TextView);
			
			TableRow.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor_0));
		Table.addView(TableRow);
		
		// Table
		CheckBoxCable = new NewCheckBox[db.projet.getProjetCables().length];
		int c1 = Controller.getResources().getColor(R.color.bgColor_1);
		int c2 = Controller.getResources().getColor(R.color.bgColor_2);
		int tmpColor = c1;
		
		for(int i = 0; i < db.projet.getProjetCables().length; i++){
		
			ProjetCable projetCable = db.projet.getProjetCables()[i];
		
			// Row 
			TableRow = new TableRow(Controller);
			
				Col = new LinearLayout(Controller);
				Col.setGravity(Gravity.CENTER);
					/* Col 1 */
					CheckBoxCable[i] = (NewCheckBox) Controller.getLayoutInflater().inflate(R.layout.new_checkbox, null);
					Col.addView(CheckBoxCable[i]);
				TableRow.addView(Col, lpTableRow_MATCH_PARENT);
			
				/* Col 2 */
				TextView = new NewTextView(Controller);
				TextView.setText(projetCable.Numero);
				TextView.setPadding(_20, _10, _20, _10);
				TableRow.addView(TextView);

				/* Col 3 */
				TextView = new NewTextView(Controller);
				TextView.setText(projetCable.getProjetTypeCable().Nom);
				TextView.setPadding(_20, _10, _20, _10);
				TableRow.addView(TextView);
	
				/* Col 4 */
				TextView = new NewTextView(Controller);
				TextView.setText(projetCable.De);
				TextView.setPadding(_20, _10, _20, _10);
				TableRow.addView(TextView);

				/* Col 5 */
				TextView = new NewTextView(Controller);
				TextView.setText(projetCable.Vers);
				TextView.setPadding(_20, _10, _20, _10);
				TableRow.addView(TextView);
	
				TableRow.setBackgroundColor(tmpColor);
			
			Table.addView(TableRow);
		
			/* Check */
			for(int c = 0; c < EquipementSelected.getProjetCables().length; c++){
				if(EquipementSelected.getProjetCables()[c].id == projetCable.id) {
					CheckBoxCable[i].setChecked(true);
					break;
				}
			}			
			
			
			// Alternates row backgrounds: rows 0, 2 and 4 get bgColor_1, and rows 1 and 3 get
			// bgColor_2.
			tmpColor = tmpColor==c1? c2:c1;
		
		}
		Layout.addView(Table, lpMATCH);
		
		
		
		
		/*** Fin ***/
			
		/* Row Button */
		Row = new LinearLayout(Controller);
		Row.setOrientation(LinearLayout.HORIZONTAL);
		Row.setPadding(0,_20, 0, 0);
		Row.setWeightSum(1);
			
			// Weight 1/2 with the row's weight sum of 1 splits the bar into two equal columns,
			// Retour on the left and Sauvegarder on the right.
			LinearLayout.LayoutParams lpBTN = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, (float)1/(float)2);
		
			/* Retour */
			Col = new LinearLayout(Controller);
			Col.setOrientation(LinearLayout.HORIZONTAL);
			Col.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			Col.setPadding(0, 0, 0, 0);
				NewButton vButtonCancel = (NewButton) Controller.getLayoutInflater().inflate(R.layout.new_button, null);
				vButtonCancel.setText("Retour");
				vButtonCancel.setOnClickListener(new View.OnClickListener() {
					// Leaves without saving; the fields of EquipementSelected are only written in
					// onClickSave, so unsaved edits are dropped.
					public void onClick(View v) { dismiss(); } 
				});
				Col.addView(vButtonCancel);
			Row.addView(Col, lpBTN);
			
			/* Sauvegarder */
			Col = new LinearLayout(Controller);
			Col.setOrientation(LinearLayout.HORIZONTAL);
			Col.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			Col.setPadding(0, 0, 0, 0);
				NewButton vButtonSave = (NewButton) Controller.getLayoutInflater().inflate(R.layout.new_button, null);
				vButtonSave.setText("Sauvegarder");
				vButtonSave.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) { onClickSave(); } 
				});
				Col.addView(vButtonSave);
			Row.addView(Col, lpBTN);
		Layout.addView(Row, lpMATCH);
		
		
	}
		
	/**
	 * Click Sauvegarder
	 */
	public void onClickSave() {
		
		Database db = Database.getInstance();
		
		/** Vérification **/
		if(SpinnerType.getTrueSelectedItemPosition() == -1) return;
		
		// With no type chosen, the method has already returned, so nothing is written and the
		// dialog stays open.
		EquipementSelected.nom = EditNom.getText().toString();
		// The spinner position is used directly as an index into db.projet.equipementTypes, so the
		// spinner must list types in that array's order.
		EquipementSelected.equipementType = db.projet.equipementTypes[SpinnerType.getTrueSelectedItemPosition()];
		
		// Two passes: count the checked boxes to size the array, then fill it in table order.
		// Example: with 4 cables and boxes 0 and 2 checked, projetCables becomes a 2-element array
		// holding cables 0 and 2.
		int nbCable = 0;
		for(int i = 0 ; i < db.projet.getProjetCables().length; i++){
			if(CheckBoxCable[i].isChecked()) nbCable ++;
		}
		EquipementSelected.projetCables = new ProjetCable[nbCable];
		int iCable = 0;
		for(int i = 0 ; i < db.projet.getProjetCables().length; i++){
			if(CheckBoxCable[i].isChecked()) {
				EquipementSelected.projetCables[iCable] = db.projet.getProjetCables()[i];
				iCable++;
			}
		}
		
		// Only a new equipment needs adding, since an existing one was edited in place. Because
		// the array cannot grow, a copy one element longer is built: with 3 equipments, the new
		// one lands at index 3 of a 4-element array.
		if(Nouveau){
			Equipement[] newEquipements = new Equipement[db.support.getEquipements().length+1];
			for(int i = 0; i < db.support.getEquipements().length; i++)	newEquipements[i] = db.support.getEquipements()[i];
			newEquipements[db.support.getEquipements().length] = EquipementSelected;
			db.support.equipements = newEquipements;
		}	

		// Dismissing fires the listener set in show, which refreshes the EquipementShow table.
		dismiss();
	}
	
	/**
	 * Affiche le formulaire
	 */
	public EquipementForm show(String Titre) {
		
		LinearLayout.LayoutParams lpMATCH = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		int tmpPadding = Function.convertDp2Px(20);
		
		NewTextView vTitre = new NewTextView(Controller);
		vTitre.setText(Titre);
		vTitre.setTextColor(Controller.getResources().getColor(R.color.white));
		vTitre.setBackgroundResource(R.drawable.title_background);
		vTitre.setPadding(tmpPadding,tmpPadding,tmpPadding,tmpPadding);
		
		LinearLayout ContentLayout = new LinearLayout(Controller);
		ContentLayout.setOrientation(LinearLayout.VERTICAL);
		ContentLayout.setFocusable(true);
		ContentLayout.setFocusableInTouchMode(true);
		
		ContentLayout.addView(vTitre, 	lpMATCH);
		ContentLayout.addView(Layout, 	lpMATCH);
	
		// The content scrolls, so a long cable table stays reachable inside the full-screen
		// window.
		ScrollView ScrollView = new ScrollView(Controller);
		ScrollView.setBackgroundColor( Controller.getResources().getColor(R.color.bgColor)); 
		ScrollView.addView(ContentLayout, lpMATCH);
	
		/* Fenêtre */
		Dialog = new Dialog(Controller);
		Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Dialog.setContentView(ScrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		WindowManager.LayoutParams p = new WindowManager.LayoutParams();
		p.copyFrom(Dialog.getWindow().getAttributes());
		// The window fills the screen, with these values copied over the dialog's default
		// attributes, and the soft keyboard starts hidden.
		p.width = LayoutParams.MATCH_PARENT; 
		p.height = LayoutParams.MATCH_PARENT; 
		Dialog.getWindow().setAttributes(p);
		Dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Runs on every dismissal, from either button or any other close, so the parent table is
		// refreshed even when nothing was saved.
		Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				EquipementShow.refreshTableau();
			}
		});
			
		Dialog.show();
		return this;
    }
	
	/**
	 * Cache le formulaire
	 */
	public EquipementForm dismiss() {
		// Dialog is only assigned in show, so show must have been called first.
		Dialog.dismiss();
		return this;
	}
	
	

}
