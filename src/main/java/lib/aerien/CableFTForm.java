/*
 * Builds a full-screen dialog for editing the cables hung on nappes 3 to 5 of one aerial span of
 * the current support. Every edit writes straight into the Database singleton's support model. The
 * constructor gathers the visible cable models from the database, grouped by cable type, then
 * calls RefreshTableau to build the form into Layout. show wraps Layout in the dialog. Adding,
 * duplicating or deleting a cable changes the nappe's cable array and rebuilds the whole form, so
 * every index captured by a listener matches the current arrays. Dismissing the dialog, directly
 * or through Valider, makes AerienForm refresh its own table.
 */
package lib.aerien;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;

import lib.database.CableNappe;
import lib.database.Database;
import lib.database.Nappe;
import lib.database.ProjetTypeCable;
import lib.form.NewButton;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewImageButton;
import lib.form.NewSpinner;
import lib.form.NewTextView;

import utils.Function;

public class CableFTForm
{
	/**
	 * Starts with a placeholder type "---" that has no models, so position 0 of the type spinner
	 * always maps to an empty model list. setSpinnerModele and AddCableNappe use the spinner
	 * position to index this array. The adapter is built over the same array, so it must not be
	 * replaced after the adapters exist.
	 */
	public CableTypeCable[] CableTypeCable = { new CableTypeCable("---", new CableModele[0]) };
	public AerienForm AerienForm;
	public ControllerActivity Controller;
	public Dialog Dialog;
	public LinearLayout Layout;
	/**
	 * The spinner and button arrays are indexed by nappe index n (3 to 5) and sized 6, so slots 0
	 * to 2 stay null. The slot of a skipped nappe also stays null.
	 */
	public NewSpinner[] SpinnerOperateur;
	public NewSpinner[] SpinnerTypeCable;
	public NewSpinner[] SpinnerModele;
	public NewImageButton[] ButtonValider;
	/**
	 * Holds the temperature fields of the cable rows that have a relevé block, in build order.
	 * Slots beyond the count of such rows stay null.
	 */
	public NewEditText[] EditTextTempMesuree;
	
    /**
     * Groups the cable models of one cable type under its display name, and keeps a cached list
     * laid out for the model spinner.
     */
    public class CableTypeCable
    {    	
    	public String Nom;
    	/**
    	 * Models are unique by Nom ignoring case and are kept in insertion order.
    	 */
    	public CableModele[] Modele = new CableModele[0];
    	/**
    	 * Cached spinner layout. An empty array means it is not built yet.
    	 */
    	public CableModele[] spinnerModele = new CableModele[0];
    	
    	public CableTypeCable(String nom, CableModele[] modele)
    	{
    		this.Nom = nom;
    		this.AddArrayModele(modele);
    	}
    	
    	public void AddArrayModele(CableModele[] modele) 
    	{
    		for(int i = 0; i < modele.length; i++)
    			this.AddModele(modele[i]);
    	}
    	/**
    	 * A model whose name matches an existing one, ignoring case, is dropped, so the first
    	 * entry added for a label keeps its Id.
    	 */
    	public void AddModele(CableModele modele) 
    	{
    		boolean exists = false;
    		for(int m = 0; m < this.Modele.length; m++)
    			if(this.Modele[m].Nom.equalsIgnoreCase(modele.Nom))
    				exists = true;

    		if(exists)
    			return;
    		
    		CableModele[] tmp = new CableModele[this.Modele.length + 1];
    		System.arraycopy(this.Modele, 0, tmp, 0, this.Modele.length);
    		tmp[this.Modele.length] = modele;
    		this.Modele = tmp;
    		// Clearing the cache forces getSpinnerModeles to rebuild with the new model.
    		this.spinnerModele = new CableModele[0];
    	}
    	/**
    	 * The spinner shows the result directly, and AddCableNappe reads Ids back by spinner
    	 * position, so both must use this same array.
    	 */
    	public CableModele[] getSpinnerModeles()
    	{
    		// already initialized
    		if(this.spinnerModele.length > 0)
    			return this.spinnerModele;
    		
    		// no need to transform it
    		if(this.Modele.length < 5)
    		{
        		// With fewer than five models the spinner shows the model array itself, with no
        		// header rows.
        		this.spinnerModele = this.Modele;
        		return this.spinnerModele;
    		}
    		
    		// sort the array to get the 5 most used
    		CableModele[] tmp = new CableModele[this.Modele.length];
    		System.arraycopy(this.Modele, 0, tmp, 0, this.Modele.length);
    		// Sorts a copy, so Modele keeps insertion order for the full list. compareTo puts the
    		// highest Order first.
    		Arrays.sort(tmp);

    		// Two header rows plus the top five plus every model gives length + 7. Example: with 8
    		// models, index 0 is a header, 1 to 5 are the top five, 6 is a header and 7 to 14 are
    		// all 8 models, 15 entries in all.
    		this.spinnerModele = new CableModele[this.Modele.length + 7];
    		// Header rows carry Id -1 so AddCableNappe can reject them when selected.
    		this.spinnerModele[0] = new CableModele(-1, "----- Câble les plus utilisés -----", 0);
    		System.arraycopy(tmp, 0, this.spinnerModele, 1, 5);
    		this.spinnerModele[5+1] = new CableModele(-1, "----- Liste des câbles -----", 0);
    		System.arraycopy(this.Modele, 0, this.spinnerModele, 1+5+1, this.Modele.length);
    		return this.spinnerModele;
    	}
    	public String toString()
    	{
    		return this.Nom;
    	}
    }
    /**
     * One selectable cable model. Id is the database id of the cable type, and Order ranks how
     * much it is used.
     */
    public class CableModele implements Comparable
    {
    	public int Id;
    	public String Nom;
    	public int Order;
    	
    	public CableModele(int id, String nom, int order)
    	{
    		this.Id = id;
    		this.Nom = nom;
    		this.Order = order;
    	}
    	
    	public String toString()
    	{
    		return this.Nom;
    	}
    	
    	/**
    	 * Sorts in descending Order. Example: Orders 3 and 10 sort as 10 then 3.
    	 */
    	public int compareTo(Object o) {
    		return ((CableModele) o).Order - this.Order;
    	}
    }

    /**
     * Reads the cable types from the Database singleton, then builds Layout once and fills it
     * through RefreshTableau.
     */
    public CableFTForm(AerienForm aerienFTForm)
    {
		Database db = Database.getInstance();
    
    	this.AerienForm = aerienFTForm;
    	this.Controller = aerienFTForm.Controller;

    	int padding = Function.convertDp2Px(20);

		// initialize the cable type from database
		for(int i = 0; i < db.projetTypesCable.length; i++)
		{
			ProjetTypeCable projetTypeCable = db.projetTypesCable[i];
			// Entries whose Type matches the first of projetTypeCableTypes are left out of the
			// form, as are invisible ones.
			if(projetTypeCable.Type.equals(db.projetTypeCableTypes[0].nom))
				continue;
			if(projetTypeCable.Invisible == 1)
				continue;
			// Each database entry becomes a one-model type. AddCableTypeCable merges entries whose
			// type name matches, ignoring case. Example label: Nom "X", Diametre 12 and an empty
			// Description give "X (Diam. 12)". A non-empty Description "Y" gives "X (Diam. 12 -
			// Y)".
			this.AddCableTypeCable(new CableTypeCable(
				projetTypeCable.getTypeCable().nom,
				new CableModele[] {
					new CableModele(projetTypeCable.id, projetTypeCable.Nom + " (Diam. " + projetTypeCable.Diametre + (!projetTypeCable.Description.equals("") ? " - " + projetTypeCable.Description : "") + ")", projetTypeCable.order)
				}
			));
		}

    	// The outer layout is created once. RefreshTableau only clears and refills it, so a dialog
    	// already showing it picks up the rebuild.
    	this.Layout = new LinearLayout(this.Controller);
    	this.Layout.setOrientation(LinearLayout.VERTICAL);
    	this.Layout.setPadding(padding, padding, padding, padding);
    	
    	this.RefreshTableau();
    }

    /**
     * Rebuilds every view and every view array from the current model. Listeners capture nappe and
     * cable indices, so this must run after any change to a cables array.
     */
    public void RefreshTableau()
    {
		Database db = Database.getInstance();
    
        // The old views are dropped here, and the field arrays below are replaced, so no reference
        // to a removed row survives.
        this.Layout.removeAllViews();

        int padding10 = Function.convertDp2Px(10);
        int padding20 = Function.convertDp2Px(20);
        int padding30 = Function.convertDp2Px(30);
        int padding50 = Function.convertDp2Px(50);
        
        LinearLayout.LayoutParams layoutParamsMatchWrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams layoutParamsWrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Counts the cables of all three nappes, including one skipped below. The temperature
        // array is therefore an upper bound, not an exact count.
        int totalCable = 0;
        for(int n = 3; n < 6; n++)
        {
		    Nappe nappe = db.support.getAeriens()[AerienForm.Position].getNappes()[n];
        	totalCable += nappe.getNappeDetail().getCables().length;
        }
        
        this.SpinnerOperateur = new NewSpinner[6];
        this.SpinnerTypeCable = new NewSpinner[6];
        this.SpinnerModele = new NewSpinner[6];
        this.ButtonValider = new NewImageButton[6];
        this.EditTextTempMesuree = new NewEditText[totalCable];
        // Per-nappe, per-cable views of the computed sag. They are shared with the height
        // listeners so a change of attachment height can update the displayed values.
        NewTextView[][] tvHauteurFleche = new NewTextView[6][];
        NewEditText[] edHauteurAccrochage = new NewEditText[6];
        
        
        // create new background view
        int indexTempMesuree = 0;
        for(int n = 3; n < 6; n++)
        {
        	// On support type 2 without a raised pole, the nappe whose name id is 3 is not shown
        	// at all. Its spinners, button and view arrays stay null.
        	if(db.support.getSupportType().id == 2 && db.support.PoteauRehausse == 0 && db.support.getAeriens()[AerienForm.Position].getNappes()[n].getNappeDetail().getNappeNom().id == 3)
				continue;

        	// Final copy so the listeners below can capture the nappe index.
        	final int nappeId = n;
		    final Nappe nappe = db.support.getAeriens()[AerienForm.Position].getNappes()[n];
            
        	tvHauteurFleche[n] = new NewTextView[nappe.getNappeDetail().getCables().length];
        	
        	// nappe
        	LinearLayout nappeLayout = new LinearLayout(this.Controller);
        	nappeLayout.setOrientation(LinearLayout.VERTICAL);
        	nappeLayout.setPadding(0, padding10, 0, padding30);
        	
        	// nappe name
        	LinearLayout nappeNameLayout = new LinearLayout(this.Controller);
        	nappeNameLayout.setOrientation(LinearLayout.HORIZONTAL);
        	nappeNameLayout.setGravity(Gravity.CENTER_VERTICAL);
        	nappeNameLayout.setPadding(padding30, 0, 0, padding20);
        	
        	NewTextView tvNappeName = new NewTextView(this.Controller);
        	// The nappe label comes from a different name field per support type. For any type
        	// other than 2 to 5 the label stays empty.
        	switch(db.support.getSupportType().id) 
        	{
        	    case 2:
        	        tvNappeName.setText(nappe.getNappeDetail().getNappeNom().nom);
        	        break;
                case 3:
                case 4:
                    tvNappeName.setText(nappe.getNappeDetail().getNappeNom().nomEnedis);
                    break;
                case 5:
                    tvNappeName.setText(nappe.getNappeDetail().getNappeNom().nomBal);
                    break;
        	}

        	tvNappeName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Function.convertDp2Px(23));
        	tvNappeName.setTypeface(null, Typeface.BOLD);
        	tvNappeName.setGravity(Gravity.CENTER_VERTICAL);

        	nappeNameLayout.addView(tvNappeName, layoutParamsWrap);
        	nappeLayout.addView(nappeNameLayout, layoutParamsMatchWrap);
        	
        	// nappe detail
        	LinearLayout nappeDetailLayout = new LinearLayout(this.Controller);
        	nappeDetailLayout.setOrientation(LinearLayout.HORIZONTAL);
        	nappeDetailLayout.setGravity(Gravity.CENTER_VERTICAL);
        	nappeDetailLayout.setPadding(padding30, 0, 0, padding20);
        	
        	// hauteur accrochage
        	if(db.support.getSupportType().id == 3 || db.support.getSupportType().id == 4 || db.support.getSupportType().id == 5) 
        	{
        		NewTextView tvHauteurAccrochage = new NewTextView(this.Controller);
        		tvHauteurAccrochage.setText("Hauteur d'accrochage:");
        		tvHauteurAccrochage.setPadding(0, 0, padding10, 0);
        		tvHauteurAccrochage.setGravity(Gravity.CENTER_VERTICAL);
        		nappeDetailLayout.addView(tvHauteurAccrochage);
        		
        		edHauteurAccrochage[n] = (NewEditText)this.Controller.getLayoutInflater().inflate(R.layout.new_edit_text, null);
        		edHauteurAccrochage[n].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        		// The listener reads these arrays only after the loop has finished. By then they
        		// also hold the fields and views of nappes built after this one.
        		final NewEditText[] edHauteurAccrochageBind = edHauteurAccrochage;
        		final NewTextView[][] tvHauteurFlecheBind = tvHauteurFleche;
        		// hasFocus is not checked, so the heights are recomputed both when the field gains
        		// focus and when it loses it.
        		edHauteurAccrochage[n].setOnFocusChangeListener(new OnFocusChangeListener() {
        			public void onFocusChange(View v, boolean hasFocus) 
        			{
        		    	Database db = Database.getInstance();
        				NewEditText edHauteurAccrochage = (NewEditText) v;
        				Editable hauteurAccrochageEditable = edHauteurAccrochage.getText();
        				double hauteurAccrochage = Function.parseOrZero(hauteurAccrochageEditable);
        				// Converts the typed height into a base height by removing 0.2 per nappe
        				// level above the first. Example: 8.0 typed on a nappe whose name id is 3
        				// gives a base of 8.0 - 0.4 = 7.6.
        				hauteurAccrochage = hauteurAccrochage - ((nappe.getNappeDetail().getNappeNom().id-1) * 0.2);
                		
        		        // relève des fleches
        				for(int na = 3; na < 6; na++) 
        				{
        					Nappe nappeFleche = db.support.getAeriens()[AerienForm.Position].getNappes()[na];
        					// Other nappes are updated only if they have no height yet or no
        					// cables. The edited nappe itself is always updated.
        					if(nappeId != na && nappeFleche.hauteurAccrochage != 0 && nappeFleche.getNappeDetail().getCables().length > 0)
        						continue;
        					
    						// Adds back 0.2 per level and rounds HALF_UP to two decimals. Example:
    						// a base of 7.6 gives 7.6 for name id 1 and 7.8 for name id 2.
    						nappeFleche.hauteurAccrochage = new BigDecimal(hauteurAccrochage + ((nappeFleche.getNappeDetail().getNappeNom().id-1) * 0.2)).setScale(2, RoundingMode.HALF_UP).doubleValue();
        					edHauteurAccrochageBind[na].setText(String.valueOf(nappeFleche.hauteurAccrochage));
        					
        					// get the nappe with accroche
    						Nappe nappeHauteur = nappeFleche.getNappeDetail().getNappesLiees().length > 0 ? nappeFleche.getNappeDetail().getNappesLiees()[0] : nappeFleche;
        				
            				// init relevée des fleches
            				if(nappeFleche.getNappeDetail().ReleveFleches == 1)
                				for(int c = 0; c < nappeFleche.getNappeDetail().getCables().length; c++) 
                				{
                				    CableNappe cableNappe = nappeFleche.getNappeDetail().getCables()[c];
                    				// The sag is the mean of the two attachment heights minus the
                    				// measured height. Example: heights 7.8 and 7.6 with 6.0
                    				// measured give 7.7 - 6.0 = 1.7.
                    				double hauteurFleche = ((nappeFleche.hauteurAccrochage + nappeHauteur.hauteurAccrochage) / 2.0) - nappeFleche.getNappeDetail().getCables()[c].hauteurMesuree;
                					cableNappe.hauteurFleche = new BigDecimal(hauteurFleche).setScale(2, RoundingMode.HALF_UP).doubleValue();
                					
                					// A sag view exists only for rows that built the relevé block,
                					// which support type 5 does not, so the view may be missing.
                					if(c < tvHauteurFlecheBind[na].length && tvHauteurFlecheBind[na][c] != null)
                					{
                                    	tvHauteurFlecheBind[na][c].setText(String.valueOf(nappeFleche.getNappeDetail().getCables()[c].hauteurFleche));
                					}
                				}
        				}
        			}
        		});
        		
        		// setText here does not fire the focus listener, so loading the stored height
        		// recomputes nothing.
        		edHauteurAccrochage[n].setText(String.valueOf(db.support.getAeriens()[AerienForm.Position].getNappes()[n].hauteurAccrochage));
        		nappeDetailLayout.addView(edHauteurAccrochage[n]);
        	}
        	
        	// a poser
        	if(db.support.getSupportType().id == 3 || db.support.getSupportType().id == 4) 
        	{
        		NewTextView tvAPoser = new NewTextView(this.Controller);
        		tvAPoser.setText("A poser:");
        		tvAPoser.setPadding(padding20, 0, padding10, 0);
        		tvAPoser.setGravity(Gravity.CENTER_VERTICAL);
        		nappeDetailLayout.addView(tvAPoser);
        		
        		NewCheckBox cbAPoser = (NewCheckBox)this.Controller.getLayoutInflater().inflate(R.layout.new_checkbox_margin, null);
        		cbAPoser.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) 
					{
				    	Database db = Database.getInstance();
				    	NewCheckBox checkBoxAPoser = (NewCheckBox) view;

				    	// Stored as 1 or 0 on the nappe itself, as soon as the box is clicked.
				    	db.support.getAeriens()[AerienForm.Position].getNappes()[nappeId].traverseAPoser = checkBoxAPoser.isChecked() ? 1 : 0;
					}
				});
        		cbAPoser.setChecked(db.support.getAeriens()[AerienForm.Position].getNappes()[n].traverseAPoser == 1? true : false);
        		nappeDetailLayout.addView(cbAPoser);
        	}
        	
        	// branchement
        	if(db.support.getSupportType().id == 2 || db.support.getSupportType().id == 3 || db.support.getSupportType().id == 4)
        	{
        		NewTextView tvBranchement = new NewTextView(this.Controller);
        		tvBranchement.setText("Branchement:");
        		tvBranchement.setPadding(padding20, 0, padding10, 0);
        		tvBranchement.setGravity(Gravity.CENTER_VERTICAL);
        		nappeDetailLayout.addView(tvBranchement);
        		
        		NewCheckBox cbBranchement = (NewCheckBox)this.Controller.getLayoutInflater().inflate(R.layout.new_checkbox_margin, null);
        		cbBranchement.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) 
					{
				    	Database db = Database.getInstance();
				    	NewCheckBox checkBoxBranchement = (NewCheckBox) view;

				    	// Unlike traverseAPoser, the connection flag lives on the nappe detail.
				    	db.support.getAeriens()[AerienForm.Position].getNappes()[nappeId].getNappeDetail().Branchement = checkBoxBranchement.isChecked() ? 1 : 0;
					}
				});
        		cbBranchement.setChecked(db.support.getAeriens()[AerienForm.Position].getNappes()[n].getNappeDetail().Branchement == 1 ? true : false);
        		nappeDetailLayout.addView(cbBranchement);
        	}
        	
        	nappeLayout.addView(nappeDetailLayout, layoutParamsMatchWrap);
        	
        	// cable
        	int bgColor_0 = this.Controller.getResources().getColor(R.color.bgColor_0);
        	int bgColor_1 = this.Controller.getResources().getColor(R.color.bgColor_1);
        	int bgColor_2 = this.Controller.getResources().getColor(R.color.bgColor_2);
        	int bgColor;
        	for(int c = 0; c < nappe.getNappeDetail().getCables().length; c++) 
        	{
        		CableNappe cable = nappe.getNappeDetail().getCables()[c];
        		// alternate the row colors
        		bgColor = c % 2 == 0 ? bgColor_1 : bgColor_2;
            	
            	// The row's position in the cables array. It stays valid because every add or
            	// delete rebuilds the form.
            	final int cableId = c;

            	// cable view
            	LinearLayout viewLayout = new LinearLayout(this.Controller);
            	viewLayout.setOrientation(LinearLayout.VERTICAL);
            	viewLayout.setGravity(Gravity.CENTER_VERTICAL);
            	viewLayout.setPadding(0, 0, 0, 0);
            	
            	// cable informations
            	LinearLayout cableInfoLayout = new LinearLayout(this.Controller);
            	cableInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
            	cableInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
            	cableInfoLayout.setPadding(padding10, padding10, 0, padding10);
            	
            	// cable
            	NewTextView tvCableTxt = new NewTextView(this.Controller);
            	tvCableTxt.setText("Câble:");
            	tvCableTxt.setPadding(0, 0, padding10, 0);
            	tvCableTxt.setGravity(Gravity.CENTER_VERTICAL);
            	cableInfoLayout.addView(tvCableTxt);
            	
            	NewTextView tvCableNom = new NewTextView(this.Controller);
            	tvCableNom.setText(cable.getTypeCable().Nom);
            	tvCableNom.setPadding(0, 0, padding20, 0);
            	tvCableNom.setGravity(Gravity.CENTER_VERTICAL);
            	cableInfoLayout.addView(tvCableNom);
            	
            	// cable type
            	NewTextView tvTypeCableTxt = new NewTextView(this.Controller);
            	tvTypeCableTxt.setText("Type:");
            	tvTypeCableTxt.setPadding(0, 0, padding10, 0);
            	tvTypeCableTxt.setGravity(Gravity.CENTER_VERTICAL);
            	cableInfoLayout.addView(tvTypeCableTxt);
            	
            	NewTextView tvTypeCable = new NewTextView(this.Controller);
            	tvTypeCable.setText(cable.getTypeCable().getTypeCable().nom);
            	tvTypeCable.setGravity(Gravity.CENTER_VERTICAL);
            	tvTypeCable.setPadding(0, 0, padding20, 0);
            	cableInfoLayout.addView(tvTypeCable);
            	
            	// cable diameter
            	NewTextView tvDiametreCableTxt = new NewTextView(this.Controller);
            	tvDiametreCableTxt.setText("Diamètre:");
            	tvDiametreCableTxt.setGravity(Gravity.CENTER_VERTICAL);
            	tvDiametreCableTxt.setPadding(0, 0, padding10, 0);
            	cableInfoLayout.addView(tvDiametreCableTxt);
            	
            	NewTextView tvDiametreCable = new NewTextView(this.Controller);
            	tvDiametreCable.setText(String.valueOf(cable.getTypeCable().Diametre));
            	tvDiametreCable.setGravity(Gravity.CENTER_VERTICAL);
            	tvDiametreCable.setPadding(0, 0, padding20, 0);
            	cableInfoLayout.addView(tvDiametreCable);
            	
            	// operator
            	NewTextView tvOperateurCableTxt = new NewTextView(this.Controller);
            	tvOperateurCableTxt.setText("Opérateur:");
            	tvOperateurCableTxt.setGravity(Gravity.CENTER_VERTICAL);
            	tvOperateurCableTxt.setPadding(0, 0, padding10, 0);
            	cableInfoLayout.addView(tvOperateurCableTxt);
            	
            	NewTextView tvOperateurCable = new NewTextView(this.Controller);
            	tvOperateurCable.setText(cable.getOperateur().nom);
            	tvOperateurCable.setGravity(Gravity.CENTER_VERTICAL);
            	tvOperateurCable.setPadding(0, 0, padding30, 0);
            	cableInfoLayout.addView(tvOperateurCable);
            	
            	// duplicate cable button
            	NewImageButton ibDuplicate = (NewImageButton)this.Controller.getLayoutInflater().inflate(R.layout.new_image_button_margin, null);
            	ibDuplicate.setImageResource(android.R.drawable.ic_menu_set_as);
            	ibDuplicate.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) 
					{
						CableFTForm.this.onClickDuplicateButton(nappeId, cableId);
					}
				});
            	cableInfoLayout.addView(ibDuplicate);

            	// delete cable button
            	NewImageButton ibDelete = (NewImageButton)this.Controller.getLayoutInflater().inflate(R.layout.new_image_button, null);
            	ibDelete.setImageResource(android.R.drawable.ic_menu_delete);
            	ibDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) 
					{
						CableFTForm.this.onClickDeleteButton(nappeId, cableId);
					}
				});
        	    cableInfoLayout.addView(ibDelete);
        	    
            	viewLayout.addView(cableInfoLayout, layoutParamsWrap);

        		// Edit mesures
            	if((db.support.getSupportType().id == 3 || db.support.getSupportType().id == 4) && db.support.getAeriens()[AerienForm.Position].getNappes()[n].getNappeDetail().ReleveFleches == 1)
	            {
            	    final NewEditText edHauteurMesuree = (NewEditText)this.Controller.getLayoutInflater().inflate(R.layout.new_edit_text, null);
            	    // Temperature fields are numbered across all nappes in build order, not by
            	    // cable index.
            	    this.EditTextTempMesuree[indexTempMesuree] = (NewEditText)this.Controller.getLayoutInflater().inflate(R.layout.new_edit_text, null);

            	    tvHauteurFleche[n][c] = new NewTextView(this.Controller);
            		
            	    // measured informations
            	    LinearLayout cableMesureInfoLayout = new LinearLayout(this.Controller);
            	    cableMesureInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
            	    cableMesureInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
            	    cableMesureInfoLayout.setPadding(padding10, padding10, 0, padding10);
	            	
            	    // releve de fleche
            	    NewTextView tvReleveFleche = new NewTextView(this.Controller);
            	    tvReleveFleche.setText("Relevé de flèches");
            	    tvReleveFleche.setTypeface(null, Typeface.BOLD);
            	    tvReleveFleche.setPadding(0, 0, padding20, 0);
            	    tvReleveFleche.setGravity(Gravity.CENTER_VERTICAL);
            	    cableMesureInfoLayout.addView(tvReleveFleche);        
	            	
            	    // hauteur mesuree
            	    NewTextView tvHauteurMesureeTxt = new NewTextView(this.Controller);
            	    tvHauteurMesureeTxt.setText("Hauteur mesurée:");
            	    tvHauteurMesureeTxt.setPadding(0, 0, padding10, 0);
            	    tvHauteurMesureeTxt.setGravity(Gravity.CENTER_VERTICAL);
            	    cableMesureInfoLayout.addView(tvHauteurMesureeTxt);
	            	
            		edHauteurMesuree.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            		edHauteurMesuree.setText(String.valueOf(db.support.getAeriens()[AerienForm.Position].getNappes()[n].getNappeDetail().getCables()[c].hauteurMesuree));
            		
            		final NewTextView[][] tvHauteurFlecheBind = tvHauteurFleche;
            		// Stores the measured height, then recomputes this cable's sag with the same
            		// formula as the attachment listener. That keeps the two in step whichever
            		// field is edited last.
            		edHauteurMesuree.setOnFocusChangeListener(new OnFocusChangeListener() {
            			public void onFocusChange(View v, boolean hasFocus) 
            			{
            		    	Database db = Database.getInstance();
            				NewEditText edHauteurMesuree = (NewEditText) v;
            				Editable hauteurMesureeEditable = edHauteurMesuree.getText();
            				double hauteurMesuree = Function.parseOrZero(hauteurMesureeEditable);
	                		
            				// get the nappe with accroche
            		        Nappe nappeFleche = db.support.getAeriens()[AerienForm.Position].getNappes()[nappeId];
            				Nappe nappeHauteur = nappeFleche.getNappeDetail().getNappesLiees().length > 0 ? nappeFleche.getNappeDetail().getNappesLiees()[0] : nappeFleche;

            				// Writing through the Database path by captured indices means the
            				// value lands on the current cable array, not on one held by the
            				// listener.
            				db.support.getAeriens()[AerienForm.Position].getNappes()[nappeId].getNappeDetail().getCables()[cableId].hauteurMesuree = hauteurMesuree;
            				double hauteurFleche = ((nappeFleche.hauteurAccrochage + nappeHauteur.hauteurAccrochage) / 2.0) - hauteurMesuree;
            				db.support.getAeriens()[AerienForm.Position].getNappes()[nappeId].getNappeDetail().getCables()[cableId].hauteurFleche = new BigDecimal(hauteurFleche).setScale(2, RoundingMode.HALF_UP).doubleValue();
                        	tvHauteurFlecheBind[nappeId][cableId].setText(String.valueOf(db.support.getAeriens()[AerienForm.Position].getNappes()[nappeId].getNappeDetail().getCables()[cableId].hauteurFleche));
            			}
                	});    
            		cableMesureInfoLayout.addView(edHauteurMesuree);
	            	
	            	// hauteur de fleche calculated
	            	NewTextView tvHauteurFlecheTxt = new NewTextView(this.Controller);
	            	tvHauteurFlecheTxt.setText("Hauteur de flèches:");
	            	tvHauteurFlecheTxt.setPadding(padding20, 0, padding10, 0);
	            	tvHauteurFlecheTxt.setGravity(Gravity.CENTER_VERTICAL);
	            	cableMesureInfoLayout.addView(tvHauteurFlecheTxt);
	            	
	            	tvHauteurFleche[n][c].setText(String.valueOf(db.support.getAeriens()[AerienForm.Position].getNappes()[n].getNappeDetail().getCables()[c].hauteurFleche));
	            	tvHauteurFleche[n][c].setGravity(Gravity.CENTER_VERTICAL);
	            	tvHauteurFleche[n][c].setPadding(0, 0, padding20, 0);
	            	cableMesureInfoLayout.addView(tvHauteurFleche[n][c]);
	            	
            	    // temperature de mesure
            	    NewTextView tvTempMesureeTxt = new NewTextView(this.Controller);
            	    tvTempMesureeTxt.setText("Temp. de mesure:");
            	    tvTempMesureeTxt.setGravity(Gravity.CENTER_VERTICAL);
            	    tvTempMesureeTxt.setPadding(0, 0, padding10, 0);
            	    cableMesureInfoLayout.addView(tvTempMesureeTxt);
	            	
            	    this.EditTextTempMesuree[indexTempMesuree].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            	    this.EditTextTempMesuree[indexTempMesuree].setText(String.valueOf(db.support.getAeriens()[AerienForm.Position].getNappes()[n].getNappeDetail().getCables()[c].temperatureMesuree));
            	    // The measurement temperature is shared. Editing any one field pushes the
            	    // value to every field and every cable through changeTempMesuree.
            	    this.EditTextTempMesuree[indexTempMesuree].setOnFocusChangeListener(new OnFocusChangeListener() {
            			public void onFocusChange(View v, boolean hasFocus) 
            			{
            				NewEditText edMesureTemp = (NewEditText) v;
            				Editable mesureTempEditable = edMesureTemp.getText();
            				double mesureTemp = Function.parseOrZero(mesureTempEditable);
                			
            				CableFTForm.this.changeTempMesuree(mesureTemp);
            			}
            		});
            	    cableMesureInfoLayout.addView(this.EditTextTempMesuree[indexTempMesuree]);
            	    
	            	// add to cable view
	            	viewLayout.addView(cableMesureInfoLayout, layoutParamsWrap);            	
	            	// Advanced only for rows that built a temperature field, so the numbering has
	            	// no gaps.
	            	indexTempMesuree++;
	            }
	            
            	// scroll view
            	HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this.Controller);
            	horizontalScrollView.setBackgroundColor(bgColor);
            	horizontalScrollView.addView(viewLayout, layoutParamsWrap);
            	
            	// add view to main layout
            	nappeLayout.addView(horizontalScrollView, layoutParamsMatchWrap);
        	}
            
        	// add cable
    	    LinearLayout ajoutCableLayout = new LinearLayout(this.Controller);
    	    ajoutCableLayout.setOrientation(LinearLayout.HORIZONTAL);
    	    ajoutCableLayout.setGravity(Gravity.CENTER_VERTICAL);
    	    ajoutCableLayout.setPadding(padding10, padding10, 0, padding10);

    	    NewTextView tvOperateur = new NewTextView(this.Controller);
    	    tvOperateur.setText("Opérateur:");
    	    tvOperateur.setGravity(Gravity.CENTER_VERTICAL);
    	    ajoutCableLayout.addView(tvOperateur);
    	    
    	    this.SpinnerOperateur[n] = (NewSpinner)this.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
    	    ajoutCableLayout.addView(this.SpinnerOperateur[n]);
    	    
    	    NewTextView tvTypeCable = new NewTextView(this.Controller);
    	    tvTypeCable.setText("Type:");
    	    tvTypeCable.setGravity(Gravity.CENTER_VERTICAL);
    	    ajoutCableLayout.addView(tvTypeCable);
    	    
    	    this.SpinnerTypeCable[n] = (NewSpinner)this.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
    	    ajoutCableLayout.addView(this.SpinnerTypeCable[n]);
    	    
    	    NewTextView tvModele = new NewTextView(this.Controller);
    	    tvModele.setText("Modèle:");
    	    tvModele.setGravity(Gravity.CENTER_VERTICAL);
    	    ajoutCableLayout.addView(tvModele);
    	    
    	    this.SpinnerModele[n] = (NewSpinner)this.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
    	    ajoutCableLayout.addView(this.SpinnerModele[n]);
    	    
    	    this.ButtonValider[n] = (NewImageButton)this.Controller.getLayoutInflater().inflate(R.layout.new_image_button, null);
    	    this.ButtonValider[n].setImageResource(android.R.drawable.ic_menu_add);
    	    // Hidden until a model is picked in this nappe's model spinner.
    	    this.ButtonValider[n].setVisibility(NewImageButton.GONE);
    	    this.ButtonValider[n].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) 
				{
					CableFTForm.this.AddCableNappe(nappeId);
				}
			});
            ajoutCableLayout.addView(this.ButtonValider[n]);
            
            HorizontalScrollView horizontalScrollView2 = new HorizontalScrollView(this.Controller);
            horizontalScrollView2.setBackgroundColor(bgColor_0);
            horizontalScrollView2.addView(ajoutCableLayout, layoutParamsMatchWrap);
            
            nappeLayout.addView(horizontalScrollView2, layoutParamsMatchWrap);
        	
            // add to layout
            this.Layout.addView(nappeLayout, layoutParamsMatchWrap);
            
            // The adapters are set after the row is attached. The type adapter is built over
            // this.CableTypeCable, so spinner positions index that array directly.
            this.SpinnerOperateur[n].setOperateurAdapter(this.Controller);
            this.SpinnerTypeCable[n].setAdapter(new ArrayAdapter<CableTypeCable>(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, this.CableTypeCable));

            // The model spinner starts empty and the add button hidden, until a type with models
            // is selected.
            this.ResetSpinnerModele(n);
            
    		// Choosing a type fills the model spinner, or clears it when the type has no models,
    		// as with "---".
    		this.SpinnerTypeCable[n].setOnItemSelectedListener(new OnItemSelectedListener()
    		{
    		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
    		    {
    		    	CableFTForm.this.setSpinnerModele(nappeId);
    		    }
    		    public void onNothingSelected(AdapterView<?> parentView) {  }
            });
    		// Any model selection shows the add button, including a header row. AddCableNappe
    		// rejects those.
    		this.SpinnerModele[n].setOnItemSelectedListener(new OnItemSelectedListener()
    		{
    		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
    		    {
    		    	CableFTForm.this.setBoutonValider(nappeId);
    		    }
    		    public void onNothingSelected(AdapterView<?> parentView) {  }
            });
        }
        
        // the bottom layout with button
        LinearLayout buttonLayout = new LinearLayout(this.Controller);
        buttonLayout.setGravity(Gravity.RIGHT);

        // Confirming only closes the dialog. All values were already written to the model as they
        // were edited.
        NewButton Valider = (NewButton)this.Controller.getLayoutInflater().inflate(R.layout.new_button, null);
        Valider.setText("Valider");
        Valider.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) 
			{
				CableFTForm.this.Valider();
			}
		});
        buttonLayout.addView(Valider);
        
        this.Layout.addView(buttonLayout, layoutParamsMatchWrap);        
    }

    /**
     * Copies one temperature to every temperature field and to every cable of nappes 3 to 5. That
     * includes cables with no relevé row and those of a skipped nappe.
     */
    public void changeTempMesuree(double mesureTemp) 
    {
    	Database db = Database.getInstance();
    	
    	String mesureTempStr = String.valueOf(mesureTemp);
    	for(int i = 0; i < EditTextTempMesuree.length; i++)
    		// only the nappes with relevé des flèches have a field
    		if(this.EditTextTempMesuree[i] != null)
        		this.EditTextTempMesuree[i].setText(mesureTempStr);
    	
    	for(int n = 3; n < 6; n++)
        {
			CableNappe[] cables = db.support.getAeriens()[AerienForm.Position].getNappes()[n].getNappeDetail().getCables();
        	for(int c = 0; c < cables.length; c++)
        		cables[c].temperatureMesuree = mesureTemp;
        }
    }

    /**
     * Appends a copy of the cable at the end of the same nappe. Id -1 marks it as new, and it
     * keeps the type, operator, measured height, sag and temperature.
     */
    public void onClickDuplicateButton(int nappeId, int cableId)
	{
    	Database db = Database.getInstance();
    	Nappe nappe = db.support.getAeriens()[AerienForm.Position].getNappes()[nappeId];    	
    	CableNappe cable = nappe.getNappeDetail().getCables()[cableId];
    	
		// Goes through addCable, which rebuilds the form so the copy gets its own row.
		this.addCable(nappeId, new CableNappe(-1, cable.getTypeCable(), cable.getOperateur(), cable.hauteurMesuree, cable.hauteurFleche, cable.temperatureMesuree));
	}
    
    /**
     * Removes one cable by position, keeping the others in order. Example: deleting index 1 from
     * cables [A, B, C] leaves [A, C].
     */
    public void onClickDeleteButton(int nappeId, int cableId) 
	{
		// Runs before the array shrinks. Pending focus listeners write to cables by captured
		// index, and after the removal those indices would point at shifted entries.
		this.Controller.clearFocus();
    	
    	Database db = Database.getInstance();
    	Nappe nappe = db.support.getAeriens()[AerienForm.Position].getNappes()[nappeId];    	

    	CableNappe[] cables = nappe.getNappeDetail().getCables();

    	// A new array one shorter replaces the old one, and the loop copies every entry except
    	// cableId.
    	nappe.getNappeDetail().cables = new CableNappe[cables.length-1];
    	int k = 0;
    	for(int c = 0; c < cables.length; c++) {
    		if(c != cableId) {
    			nappe.getNappeDetail().cables[k] = cables[c];
    			k++;
    		}
	    }

    	// The rebuild gives the remaining rows fresh indices, so later clicks act on the right
    	// cable.
    	this.RefreshTableau();
	}

    /**
     * Dismissing fires the dialog's dismiss listener, which refreshes AerienForm. Needs show to
     * have run first.
     */
    public void Valider()
    {    
    	this.dismiss();
    }

    /**
     * Merges a type into the list. If a type with the same name exists, ignoring case, only its
     * models are added, with duplicates dropped. Otherwise the type is appended at the end.
     */
    public void AddCableTypeCable(CableTypeCable cable)
    {
    	boolean already = false;
    	for(int t = 0; t < this.CableTypeCable.length; t++)
    		if(this.CableTypeCable[t].Nom.equalsIgnoreCase(cable.Nom)) 
    		{
    			this.CableTypeCable[t].AddArrayModele(cable.Modele);
    			already = true;
    		}

    	if(already)
    		return;
    	
    	// The array grows by one with the existing order kept, so earlier spinner positions keep
    	// their meaning.
    	CableTypeCable[] tmp = new CableTypeCable[this.CableTypeCable.length + 1];
		for(int t = 0; t < this.CableTypeCable.length; t++)
			tmp[t] = this.CableTypeCable[t];
		tmp[this.CableTypeCable.length] = cable;
		this.CableTypeCable = tmp;
    }
    /**
     * Fills model spinner n from the type selected in type spinner n. The array comes from
     * getSpinnerModeles, so a type with five or more models shows the header rows and the top five
     * first.
     */
    public void setSpinnerModele(int n)
    {   
    	if(this.CableTypeCable[this.SpinnerTypeCable[n].getSelectedItemPosition()].Modele.length == 0) 
    	{
    		this.ResetSpinnerModele(n);
    	}    		
    	else
    	{
    	    this.SpinnerModele[n].setAdapter(new ArrayAdapter<CableModele>(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, this.CableTypeCable[this.SpinnerTypeCable[n].getSelectedItemPosition()].getSpinnerModeles()));
    	}
    }
    /**
     * Called on any model selection. Validation of the choice is left to AddCableNappe.
     */
    public void setBoutonValider(int n)
    {
    	this.ButtonValider[n].setVisibility(NewImageButton.VISIBLE);
    }
    /**
     * Turns the chosen model into a new cable on nappe n, with the selected operator and zeroed
     * measured height, sag and temperature.
     */
    public void AddCableNappe(int n)
    {
    	// No selection is rejected outright; header rows carrying Id -1 are rejected below.
    	if(this.SpinnerModele[n].getSelectedItemPosition() < 0)
    	{
    		this.Controller.createErrorDialog("Erreur", "Veuillez sélectionner un câble.");
    		return;
    	}
    		
		// Reads the Id from the same getSpinnerModeles array the adapter shows, so the position
		// lines up, header rows included. Example: with 8 models, position 6 is the second header
		// and gives -1.
		int selected_modele = this.CableTypeCable[this.SpinnerTypeCable[n].getSelectedItemPosition()].getSpinnerModeles()[this.SpinnerModele[n].getSelectedItemPosition()].Id;

		if(selected_modele == -1)
		{
    		this.Controller.createErrorDialog("Erreur", "Veuillez sélectionner un câble.");
    		return;
		}

		Database db = Database.getInstance();
    	// Looks the full cable type up by its database id, then appends it through addCable, which
    	// rebuilds the form.
    	this.addCable(n, new CableNappe(-1, db.getProjetTypeCableById(selected_modele), this.SpinnerOperateur[n].getOperateurSelected(), 0, 0, 0));
    }
    
    /**
     * Appends a cable at the end of the nappe's cables array, then rebuilds the form so the new
     * row and every captured index match the grown array.
     */
    public void addCable(int nappeId, CableNappe cable)
    {
    	Database db = Database.getInstance();
    	Nappe nappe = db.support.getAeriens()[AerienForm.Position].getNappes()[nappeId];

    	CableNappe[] tmp_cables = nappe.getNappeDetail().getCables();

    	// A new array one longer replaces the old one. Existing cables keep their positions.
    	nappe.getNappeDetail().cables = new CableNappe[tmp_cables.length+1];
    	for(int c = 0; c < tmp_cables.length; c++)
    		nappe.getNappeDetail().cables[c] = tmp_cables[c];
    	
    	nappe.getNappeDetail().cables[tmp_cables.length] = cable;

    	this.RefreshTableau();
    }

    /**
     * Empties model spinner n and hides its add button, so nothing can be added until a type with
     * models is chosen.
     */
    public void ResetSpinnerModele(int n)
    {
        this.ButtonValider[n].setVisibility(NewImageButton.GONE);
        this.SpinnerModele[n].setAdapter(new ArrayAdapter<CableModele>(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, new CableModele[0]));
    }
    
    /**
     * Wraps the already built Layout, under a title bar, in a scrollable full-screen dialog. It
     * returns this so calls can be chained. This is the only place Dialog is assigned, so dismiss
     * and Valider depend on it having run.
     */
    public CableFTForm show(String title)
    {
	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	
	    final int padding = Function.convertDp2Px(20);
	    
	    final NewTextView TitleTextView = new NewTextView(this.Controller);
    	TitleTextView.setText(title);
    	TitleTextView.setTextColor(this.Controller.getResources().getColor(R.color.white));
    	TitleTextView.setBackgroundResource(R.drawable.title_background);
    	TitleTextView.setPadding(padding, padding, padding, padding);

    	LinearLayout mainLayout = new LinearLayout(this.Controller);
    	mainLayout.setOrientation(LinearLayout.VERTICAL);
    	// Lets the container itself hold focus, so the form's edit fields are not the only views
    	// that can take it.
    	mainLayout.setFocusable(true);
    	mainLayout.setFocusableInTouchMode(true);
    	
    	mainLayout.addView(TitleTextView, layoutParams);
    	mainLayout.addView(this.Layout, layoutParams);
    	
    	// scroll view
    	ScrollView formScrollView = new ScrollView(this.Controller);
    	formScrollView.setBackgroundColor(this.Controller.getResources().getColor(R.color.bgColor));
    	formScrollView.addView(mainLayout, layoutParams);
    	
    	this.Dialog = new Dialog(this.Controller);
    	this.Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	this.Dialog.setContentView(formScrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    	
    	// Copies the window's current attributes and only widens them to fill the screen in both
    	// directions.
    	WindowManager.LayoutParams layoutParamsDialog = new WindowManager.LayoutParams();
    	layoutParamsDialog.copyFrom(this.Dialog.getWindow().getAttributes());
    	layoutParamsDialog.width = LinearLayout.LayoutParams.MATCH_PARENT;
    	layoutParamsDialog.height = LinearLayout.LayoutParams.MATCH_PARENT;
    	this.Dialog.getWindow().setAttributes(layoutParamsDialog);
    	// The keyboard stays hidden when the dialog opens, until a field is touched.
    	this.Dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    	// Refreshes AerienForm whenever the dialog closes, whether through Valider or any other
    	// dismissal.
    	this.Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				// update the form content
				CableFTForm.this.AerienForm.RefreshFTTableau();
			}

		});
    	
    	this.Dialog.show();
    	
    	return this;
    }
    /**
     * Closes the dialog, which triggers the refresh listener set in show. Returns this for
     * chaining.
     */
    public CableFTForm dismiss()
    {
    	this.Dialog.dismiss();
    	return this;
    }
}
