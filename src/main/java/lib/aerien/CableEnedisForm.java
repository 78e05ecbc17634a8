/*
 * Builds and shows a full-screen dialog that edits the cables hung on the three nappes of one
 * aerial span, the one at AerienForm.Position in the shared Database support. The constructor
 * groups the project cable catalogue by isolation into CableIsolation entries, and RefreshTableau
 * then builds every row from the model. Each field's listener writes its edit straight into the
 * Database objects. Adding, duplicating or deleting a cable swaps in a new cable array and
 * rebuilds the whole view through RefreshTableau. Each nappe's add row chains an isolation
 * spinner, a model spinner and an add button, and closing the dialog makes AerienForm refresh its
 * own table.
 */
package lib.aerien;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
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
import lib.form.ImgView;
import lib.form.NewButton;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewImageButton;
import lib.form.NewRelativeLayout;
import lib.form.NewSpinner;
import lib.form.NewTextView;

import utils.Function;

/**
 * Call order: construct, which builds Layout, then show, then Valider or dismiss. Dialog is only
 * assigned in show, so dismissing before showing has no dialog to close.
 */
public class CableEnedisForm {

	/**
	 * One selectable cable model in the add-cable spinner. Id is the catalogue id, or -1 for the
	 * header rows that getSpinnerModeles inserts, and toString gives the spinner label.
	 */
	public class CableModele implements Comparable{
		public int Id;
		public String Nom;
		public int Order;

		public CableModele(int id, String nom, int order)
		{
			Id=id;
			Nom=nom;
			Order=order;
		}

		@Override
		public String toString()
		{
			return Nom;
		}

		/**
		 * Returns the other Order minus this Order, so Arrays.sort puts the highest Order first:
		 * Orders 2, 9, 5 sort to 9, 5, 2. Comparable is raw here, so comparing with anything that
		 * is not a CableModele throws ClassCastException.
		 */
		public int compareTo(Object o)
		{
			return ((CableModele)o).Order-Order;
		}
	}

	/**
	 * Groups the catalogue models that share one Isolation value. Isolation -1 is the empty
	 * placeholder, shown as "---".
	 */
	public class CableIsolation {
		public int Isolation;
		public CableModele[] Modele;
		/**
		 * Cached spinner list built by getSpinnerModeles. An empty array means it is not built
		 * yet, and AddModele empties it again whenever a model is added.
		 */
		public CableModele[] spinnerModele;

		public CableIsolation(int isolation, CableModele[] cableModele)
		{
			spinnerModele=new CableModele[0];
			Modele=new CableModele[0];
			Isolation=isolation;
			AddArrayModele(cableModele);
		}

		public void AddArrayModele(CableModele[] cableModele)
		{
			for(int i=0; i<cableModele.length; i++)
				AddModele(cableModele[i]);
		}

		/**
		 * Appends the model unless one with the same Nom, ignoring case, is already there, so the
		 * first catalogue entry with a given label wins. The array grows by copying into one extra
		 * slot, and the spinner cache is dropped so the next getSpinnerModeles call rebuilds it.
		 */
		public void AddModele(CableModele cableModele)
		{
			boolean exists=false;
			for(int i=0; i<Modele.length; i++)
				if(Modele[i].Nom.equalsIgnoreCase(cableModele.Nom))
					exists=true;

			if(exists) return;

			CableModele[] modele=new CableModele[Modele.length+1];
			System.arraycopy(Modele, 0, modele, 0, Modele.length);
			modele[Modele.length]=cableModele;
			Modele=modele;
			spinnerModele=new CableModele[0];
		}

		/**
		 * Under five models the spinner shows Modele as is. From five up it returns a header, the
		 * five models with the highest Order, a second header, then every model in insertion
		 * order, so the length is Modele.length+7. With 8 models that gives 15 entries: positions
		 * 1 to 5 hold the top five and 7 to 14 the full list.
		 */
		public CableModele[] getSpinnerModeles()
		{
			// Returning the cached array keeps AddCableNappe indexing the same array the adapter
			// was given.
			if(spinnerModele.length>0)return spinnerModele;
			if(Modele.length<5)
			{
				spinnerModele=Modele;
				return spinnerModele;
			}

			// The sort works on a copy, so Modele keeps its insertion order for the full list
			// below.
			CableModele[] modele=new CableModele[Modele.length];
			System.arraycopy(Modele, 0, modele, 0, Modele.length);
			Arrays.sort(modele);

			spinnerModele=new CableModele[Modele.length+7];
			// Header rows carry Id -1, which AddCableNappe rejects as a selection.
			spinnerModele[0]=new CableModele(-1,"----- Câble les plus utilisés -----", 0);
			System.arraycopy(modele, 0, spinnerModele, 1, 5);
			spinnerModele[6]=new CableModele(-1,"----- Liste des câbles -----", 0);
			System.arraycopy(Modele, 0, spinnerModele, 7, Modele.length);
			return spinnerModele;
		}

		@Override
		public String toString()
		{
			return Isolation==-1?"---":ProjetTypeCable.getIsolationString(Isolation);
		}
	}

	public ControllerActivity Controller;
	public AerienForm AerienForm;
	public Dialog Dialog;
	public LinearLayout Layout;

	/**
	 * Isolation groups feeding every SpinnerIsolation adapter. Index 0 holds the Isolation -1
	 * placeholder set by the constructor, and AddCableIsolation only merges into or appends to
	 * this array.
	 */
	public CableIsolation[] CableIsolation;

	/**
	 * One entry per nappe, indices 0 to 2, recreated by every RefreshTableau; the same holds for
	 * SpinnerModele and ButtonValider.
	 */
	public NewSpinner[] SpinnerIsolation;
	public NewSpinner[] SpinnerModele;
	public NewImageButton[] ButtonValider;
	/**
	 * One slot per cable across the three nappes, filled in display order only for nappes whose
	 * ReleveFleches is 1. Slots for other nappes stay null.
	 */
	public NewEditText[] EditTextTempMesuree;

	/**
	 * Reads the cable catalogue from Database and creates Layout once. The same Layout object is
	 * emptied and refilled by each RefreshTableau.
	 */
	public CableEnedisForm(final AerienForm aerienForm)
	{
		// The placeholder goes first, so each isolation spinner opens on "---" with no models.
		CableIsolation = new CableIsolation[]
							  { new CableIsolation(-1, new CableModele[0])
							   };

		Database database=Database.getInstance();
		AerienForm=aerienForm;
		Controller=aerienForm.Controller;

		final int p20=Function.convertDp2Px(20);

		for(int i=0; i<database.projetTypesCable.length; i++)
		{
			ProjetTypeCable ptc=database.projetTypesCable[i];

			// Skips catalogue entries whose Type equals the name of
			// database.projetTypeCableTypes[1], and those flagged Invisible. The rest are merged
			// by Isolation through AddCableIsolation. The label adds the diameter and, when
			// Description is not empty, the description.
			if(!ptc.Type.equals(database.projetTypeCableTypes[1].nom) && !(ptc.Invisible==1))
				AddCableIsolation(new CableIsolation(ptc.Isolation, new CableModele[]{
						new CableModele(
								ptc.id,
								ptc.Nom+" (Diam. "+ptc.Diametre+(!ptc.Description.equals("")?" - "+ptc.Description:"")+")",
								ptc.order)
				}));
		}


		// Layout
		Layout=new LinearLayout(Controller);
		Layout.setOrientation(LinearLayout.VERTICAL);
		Layout.setPadding(p20,p20,p20,p20);

		RefreshTableau();
	}

	/**
	 * Rebuilds every view from the current Database model, dropping all old views, spinners and
	 * listeners, so callers change the model first and call this afterwards. Text typed into an
	 * old field is kept only if that field's focus listener has already written it to the model.
	 */
	public void RefreshTableau()
	{
		Layout.removeAllViews();
		final Database database=Database.getInstance();

		int p10=Function.convertDp2Px(10);
		final int p20=Function.convertDp2Px(20);
		final int p30=Function.convertDp2Px(30);

		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams linearParamsWrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);


		// Counts cables over the three nappes to size EditTextTempMesuree. The loops here assume
		// getNappes() has at least three entries.
		int nappeCables=0;
		for(int i=0; i<3; i++)
			nappeCables+=database.support.getAeriens()[AerienForm.Position].getNappes()[i].getNappeDetail().getCables().length;

		SpinnerIsolation=new NewSpinner[3];
		SpinnerModele=new NewSpinner[3];
		ButtonValider=new NewImageButton[3];
		EditTextTempMesuree=new NewEditText[nappeCables];

		// Next free slot in EditTextTempMesuree, advanced only for cables that get a temperature
		// field.
		int indexTMesuree=0;
		for(int i=0; i<3; i++)
		{
			final int iterationNappe=i;
			Nappe nappe=database.support.getAeriens()[AerienForm.Position].getNappes()[i];
			// Flèche labels for this nappe, by cable index. They stay null when the nappe has no
			// relevé, and the hauteur d'accrochage listener shares this array to refresh them.
			final NewTextView[] NTVHauteurFleche = new NewTextView[nappe.getNappeDetail().getCables().length];



			LinearLayout layout=new LinearLayout(Controller);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(0,p10,0,p30);

			LinearLayout nappeNameLayout=new LinearLayout(Controller);
			nappeNameLayout.setOrientation(LinearLayout.HORIZONTAL);
			nappeNameLayout.setGravity(Gravity.CENTER_VERTICAL);
			nappeNameLayout.setPadding(p30,0,0,p20);
			NewTextView tvNappeName=new NewTextView(Controller);
				tvNappeName.setText(nappe.getNappeDetail().getNappeNom().nomEnedis);
				tvNappeName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Function.convertDp2Px(23));
				tvNappeName.setTypeface(null, Typeface.BOLD);
				tvNappeName.setGravity(Gravity.CENTER_VERTICAL);
			nappeNameLayout.addView(tvNappeName, linearParamsWrap);
			layout.addView(nappeNameLayout, linearParams);

			LinearLayout nappeDetailLayout=new LinearLayout(Controller);
			nappeDetailLayout.setOrientation(LinearLayout.HORIZONTAL);
			nappeDetailLayout.setGravity(Gravity.CENTER_VERTICAL);
			nappeDetailLayout.setPadding(p30,0,0,p20);
			NewTextView tvHauteurAccrochage=new NewTextView(Controller);
				tvHauteurAccrochage.setText("Hauteur d'accrochage:");
				tvHauteurAccrochage.setPadding(0,0,p10,0);
				tvHauteurAccrochage.setGravity(Gravity.CENTER_VERTICAL);
			nappeDetailLayout.addView(tvHauteurAccrochage);
			NewEditText nethauteurAccrochage=(NewEditText)Controller.getLayoutInflater().inflate(R.layout.new_edit_text, null);
				nethauteurAccrochage.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				// Runs both when the field gains focus and when it loses it, since hasFocus is not
				// checked, and stores the parsed value each time.
				nethauteurAccrochage.setOnFocusChangeListener(new OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						Database database=Database.getInstance();
						Editable et=((NewEditText)v).getText();
						double d=Function.parseOrZero(et);
						database.support.getAeriens()[AerienForm.Position].getNappes()[iterationNappe].hauteurAccrochage=d;

						// With a relevé, each cable's flèche becomes the mean of this nappe's and
						// the first linked nappe's hauteur d'accrochage, minus its hauteur
						// mesurée, rounded half-up to two decimals. Without a linked nappe, the
						// mean is this nappe's own height. Example: 10.0 and 9.0 with 8.2 measured
						// gives 9.5 - 8.2, a double just under 1.3 that rounds to 1.3.
						if(database.support.getAeriens()[AerienForm.Position].getNappes()[iterationNappe].getNappeDetail().ReleveFleches==1)
						{
							Nappe nappe=database.support.getAeriens()[AerienForm.Position].getNappes()[iterationNappe];
							Nappe nappeLiees=nappe;
							if(nappe.getNappeDetail().getNappesLiees().length>0)
								nappeLiees=nappe.getNappeDetail().getNappesLiees()[0];
							for(int k=0; k<nappe.getNappeDetail().getCables().length; k++)
							{
								nappe.getNappeDetail().getCables()[k].hauteurFleche = new BigDecimal((nappe.hauteurAccrochage+nappeLiees.hauteurAccrochage)/2-nappe.getNappeDetail().getCables()[k].hauteurMesuree).setScale(2, RoundingMode.HALF_UP).doubleValue();
								// The guard is needed because labels exist only when the relevé
								// rows were built.
								if(k<NTVHauteurFleche.length && NTVHauteurFleche[k] != null)
									NTVHauteurFleche[k].setText(
											String.valueOf(nappe.getNappeDetail().getCables()[k].hauteurFleche)
											);
							}
						}
					}
				});
				// setText does not fire the focus listener, so loading the stored value writes
				// nothing back.
				nethauteurAccrochage.setText(String.valueOf(database.support.getAeriens()[AerienForm.Position].getNappes()[i].hauteurAccrochage));
			nappeDetailLayout.addView(nethauteurAccrochage);


			NewTextView ntvAncrage=new NewTextView(Controller);
				ntvAncrage.setText("Ancrage:");
				ntvAncrage.setPadding(p20,0,p10,0);
				ntvAncrage.setGravity(Gravity.CENTER_VERTICAL);
			nappeDetailLayout.addView(ntvAncrage);
			final NewCheckBox ncbAncrage=(NewCheckBox)Controller.getLayoutInflater().inflate(R.layout.new_checkbox_margin, null);
				ncbAncrage.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Database database=Database.getInstance();
						NewCheckBox ncb=(NewCheckBox)v;
						database.support.getAeriens()[AerienForm.Position].getNappes()[iterationNappe].ancrage=(ncb.isChecked()?1:0);
					}
				});
				// Starts from the model; the click listener then writes 1 or 0 back.
				ncbAncrage.setChecked(database.support.getAeriens()[AerienForm.Position].getNappes()[i].ancrage==1);
			nappeDetailLayout.addView(ncbAncrage);
			final NewTextView ntvArmement=new NewTextView(Controller);
				ntvArmement.setText("Armement:");
				ntvArmement.setPadding(p20,0,p10,0);
				ntvArmement.setGravity(Gravity.CENTER_VERTICAL);
				// Armement stays hidden unless a cable of this nappe has Isolation 0, which the
				// cable loop below checks.
				ntvArmement.setVisibility(View.GONE);
			nappeDetailLayout.addView(ntvArmement);
			final NewSpinner nsArmement=(NewSpinner)Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
				nsArmement.setPoteauNappeArmementAdapter(Controller);
				nsArmement.setSelectionByPoteauNappeArmement(Controller, database.support.getAeriens()[AerienForm.Position].getNappes()[i].armement);
				nsArmement.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						Database database=Database.getInstance();
						// The selected position indexes database.poteauNappeArmements directly, so
						// the adapter must list the armements in that array's order.
						database.support.getAeriens()[AerienForm.Position].getNappes()[iterationNappe].armement = database.poteauNappeArmements[nsArmement.getSelectedItemPosition()].nom;
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) { } });
				nsArmement.setVisibility(View.GONE);
			nappeDetailLayout.addView(nsArmement);
			NewTextView ntvBranchement=new NewTextView(Controller);
				ntvBranchement.setText("Branchement:");
				ntvBranchement.setPadding(p20,0,p10,0);
				ntvBranchement.setGravity(Gravity.CENTER_VERTICAL);
			nappeDetailLayout.addView(ntvBranchement);
			final NewCheckBox ncbBranchement=(NewCheckBox)Controller.getLayoutInflater().inflate(R.layout.new_checkbox_margin, null);
				ncbBranchement.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Database database=Database.getInstance();
						NewCheckBox ncb=(NewCheckBox)v;
						database.support.getAeriens()[AerienForm.Position].getNappes()[iterationNappe].getNappeDetail().Branchement=(ncb.isChecked()?1:0);
					}
				});
				ncbBranchement.setChecked(database.support.getAeriens()[AerienForm.Position].getNappes()[i].getNappeDetail().Branchement==1);
			nappeDetailLayout.addView(ncbBranchement);

			layout.addView(nappeDetailLayout, linearParams);

			// Row colours: the add row uses bgColor_0, and cable rows alternate bgColor_1 and
			// bgColor_2 through the swap at the end of each iteration. The alternation restarts at
			// bgColor_1 for each nappe.
			int background0=Controller.getResources().getColor(R.color.bgColor_0);
			int background1=Controller.getResources().getColor(R.color.bgColor_1);
			int background2=Controller.getResources().getColor(R.color.bgColor_2);
			int couleurTmp;
			for(int k=0; k<nappe.getNappeDetail().getCables().length; k++)
			{
				CableNappe cableNappe=nappe.getNappeDetail().getCables()[k];
				if(cableNappe.getTypeCable().Isolation == 0)
				{
					ntvArmement.setVisibility(View.VISIBLE);
					nsArmement.setVisibility(View.VISIBLE);
				}

				LinearLayout linearCable=new LinearLayout(Controller);
				linearCable.setOrientation(LinearLayout.VERTICAL);
				linearCable.setGravity(Gravity.CENTER_VERTICAL);
				linearCable.setPadding(0,0,0,0);

				LinearLayout cableInfoLayout=new LinearLayout(Controller);
				cableInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
				cableInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
				cableInfoLayout.setPadding(p10,p10,0,p10);
				NewTextView tvCableTxt=new NewTextView(Controller);
					tvCableTxt.setText("Câble:");
					tvCableTxt.setPadding(0,0,p10,0);
					tvCableTxt.setGravity(Gravity.CENTER_VERTICAL);
				cableInfoLayout.addView(tvCableTxt);
				NewTextView tvCableNom=new NewTextView(Controller);
					tvCableNom.setText(cableNappe.getTypeCable().Nom);
					tvCableNom.setPadding(0,0,p20,0);
					tvCableNom.setGravity(Gravity.CENTER_VERTICAL);
				cableInfoLayout.addView(tvCableNom);
				NewTextView tvIsolationTxt=new NewTextView(Controller);
					tvIsolationTxt.setText("Isolation:");
					tvIsolationTxt.setPadding(0,0,p10,0);
					tvIsolationTxt.setGravity(Gravity.CENTER_VERTICAL);
				cableInfoLayout.addView(tvIsolationTxt);
				NewTextView tvIsolation=new NewTextView(Controller);
					tvIsolation.setText(cableNappe.getTypeCable().Isolation == 1?"Oui":"Non");
					tvIsolation.setGravity(Gravity.CENTER_VERTICAL);
					tvIsolation.setPadding(0,0,p20,0);
				cableInfoLayout.addView(tvIsolation);



				NewImageButton nidbDuplicate=(NewImageButton)Controller.getLayoutInflater().inflate(R.layout.new_image_button_margin, null);
				nidbDuplicate.setImageResource(android.R.drawable.ic_menu_set_as);
					// Copies of i and k captured by the listener. They match the model only until
					// the next change, which rebuilds these buttons through RefreshTableau anyway.
					final int indexDuplicateNappe=i, indexDuplicateCable=k;
					nidbDuplicate.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							onClickDuplicateButton(indexDuplicateNappe, indexDuplicateCable);
						}
					});
				cableInfoLayout.addView(nidbDuplicate);

				NewImageButton nidbDelete=(NewImageButton)Controller.getLayoutInflater().inflate(R.layout.new_image_button, null);
				nidbDelete.setImageResource(android.R.drawable.ic_menu_delete);
					final int indexNappe=i, indexCable=k;
					nidbDelete.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							onClickDeleteButton(indexNappe, indexCable);
						}
					});
				cableInfoLayout.addView(nidbDelete);

				linearCable.addView(cableInfoLayout, linearParamsWrap);


				// Relevé rows: for each cable, a hauteur mesurée input, the computed flèche label
				// and a temperature input.
				if(database.support.getAeriens()[AerienForm.Position].getNappes()[i].getNappeDetail().ReleveFleches==1)
				{
					final NewEditText neHauteurMesuree=(NewEditText)Controller.getLayoutInflater().inflate(R.layout.new_edit_text, null);
					// Takes the next temperature slot; indexTMesuree is advanced only at the end
					// of this block.
					EditTextTempMesuree[indexTMesuree]=(NewEditText)Controller.getLayoutInflater().inflate(R.layout.new_edit_text, null);
					NTVHauteurFleche[k]=new NewTextView(Controller);

					final LinearLayout linearFleche=new LinearLayout(Controller);
					linearFleche.setOrientation(LinearLayout.HORIZONTAL);
					linearFleche.setGravity(Gravity.CENTER_VERTICAL);
					linearFleche.setPadding(p10,p10,0,p10);
					NewTextView tvReleveFleche=new NewTextView(Controller);
					tvReleveFleche.setText("Relevé de flèches");
					tvReleveFleche.setTypeface(null, Typeface.BOLD);
					tvReleveFleche.setPadding(0,0,p20,0);
					tvReleveFleche.setGravity(Gravity.CENTER_VERTICAL);
					linearFleche.addView(tvReleveFleche);
					NewTextView tvHauteurMesureeTxt=new NewTextView(Controller);
					tvHauteurMesureeTxt.setText("Hauteur mesurée:");
					tvHauteurMesureeTxt.setPadding(0,0,p10,0);
					tvHauteurMesureeTxt.setGravity(Gravity.CENTER_VERTICAL);
					linearFleche.addView(tvHauteurMesureeTxt);
					neHauteurMesuree.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					// A stored 0 shows as an empty field rather than "0".
					if(database.support.getAeriens()[AerienForm.Position].getNappes()[i].getNappeDetail().getCables()[k].hauteurMesuree != 0)
						neHauteurMesuree.setText(String.valueOf(database.support.getAeriens()[AerienForm.Position].getNappes()[i].getNappeDetail().getCables()[k].hauteurMesuree));
						final int iterationNappe2=i, iterationCable=k;
						// Stores the typed hauteur mesurée and recomputes only this cable's
						// flèche, with the same mean-minus-measure formula and rounding as the
						// hauteur d'accrochage listener.
						neHauteurMesuree.setOnFocusChangeListener(new OnFocusChangeListener() {
							public void onFocusChange(View v, boolean hasFocus) {
								Database database=Database.getInstance();
								Editable et=((NewEditText)v).getText();
								double d=Function.parseOrZero(et);
								Nappe nappe=database.support.getAeriens()[AerienForm.Position].getNappes()[iterationNappe2];
								Nappe nappeLiees=nappe;
								if(nappe.getNappeDetail().getNappesLiees().length>0)
									nappeLiees=nappe.getNappeDetail().getNappesLiees()[0];
									database.support.getAeriens()[AerienForm.Position].getNappes()[iterationNappe2].getNappeDetail().getCables()[iterationCable].hauteurMesuree = d;
									database.support.getAeriens()[AerienForm.Position].getNappes()[iterationNappe2].getNappeDetail().getCables()[iterationCable].hauteurFleche = new BigDecimal((nappe.hauteurAccrochage+nappeLiees.hauteurAccrochage)/2-d).setScale(2, RoundingMode.HALF_UP).doubleValue();
									NTVHauteurFleche[iterationCable].setText(
											String.valueOf(database.support.getAeriens()[AerienForm.Position].getNappes()[iterationNappe2].getNappeDetail().getCables()[iterationCable].hauteurFleche)
											);
							}
						});
					linearFleche.addView(neHauteurMesuree);
					NewTextView tvHauteurFlecheTxt=new NewTextView(Controller);
					tvHauteurFlecheTxt.setText("Hauteur de flèches:");
					tvHauteurFlecheTxt.setPadding(p20,0,p10,0);
					tvHauteurFlecheTxt.setGravity(Gravity.CENTER_VERTICAL);
					linearFleche.addView(tvHauteurFlecheTxt);
					NTVHauteurFleche[k].setText(String.valueOf(database.support.getAeriens()[AerienForm.Position].getNappes()[i].getNappeDetail().getCables()[k].hauteurFleche));
					NTVHauteurFleche[k].setGravity(Gravity.CENTER_VERTICAL);
					NTVHauteurFleche[k].setPadding(0,0,p20,0);
					linearFleche.addView(NTVHauteurFleche[k]);
					NewTextView tvTempMesureeTxt=new NewTextView(Controller);
					tvTempMesureeTxt.setText("Temp. de mesure:");
					tvTempMesureeTxt.setGravity(Gravity.CENTER_VERTICAL);
					tvTempMesureeTxt.setPadding(0,0,p10,0);
					linearFleche.addView(tvTempMesureeTxt);
					EditTextTempMesuree[indexTMesuree].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					if(database.support.getAeriens()[AerienForm.Position].getNappes()[i].getNappeDetail().getCables()[k].temperatureMesuree != 0)
						EditTextTempMesuree[indexTMesuree].setText(String.valueOf(database.support.getAeriens()[AerienForm.Position].getNappes()[i].getNappeDetail().getCables()[k].temperatureMesuree));
						// A temperature typed for one cable is spread to every cable by
						// changeTempMesuree.
						EditTextTempMesuree[indexTMesuree].setOnFocusChangeListener(new OnFocusChangeListener() {
							public void onFocusChange(View v, boolean hasFocus) {
								Editable et=((NewEditText)v).getText();
								double d=Function.parseOrZero(et);
								changeTempMesuree(d);
							}
						});
					linearFleche.addView(EditTextTempMesuree[indexTMesuree]);


					linearCable.addView(linearFleche, linearParamsWrap);

					indexTMesuree++;
				}

				HorizontalScrollView hsv=new HorizontalScrollView(Controller);
				hsv.setBackgroundColor(background1);
				hsv.addView(linearCable, linearParamsWrap);
				layout.addView(hsv, linearParams);

				couleurTmp=background2;
				background2=background1;
				background1=couleurTmp;
			}

			LinearLayout ajoutCableLayout=new LinearLayout(Controller);
			ajoutCableLayout.setOrientation(LinearLayout.HORIZONTAL);
			ajoutCableLayout.setGravity(Gravity.CENTER_VERTICAL);
			ajoutCableLayout.setPadding(p10,p10,0,p10);
			NewTextView tvIsolationAjout=new NewTextView(Controller);
				tvIsolationAjout.setText("Isolation:");
				tvIsolationAjout.setGravity(Gravity.CENTER_VERTICAL);
			ajoutCableLayout.addView(tvIsolationAjout);
			// Add row: choosing an isolation fills the model spinner, choosing a model shows the
			// add button, and the button appends the cable.
			SpinnerIsolation[i]=(NewSpinner)Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
			ajoutCableLayout.addView(SpinnerIsolation[i]);

			NewTextView tvModele=new NewTextView(Controller);
				tvModele.setText("Modèle:");
				tvModele.setGravity(Gravity.CENTER_VERTICAL);
				ajoutCableLayout.addView(tvModele);
			SpinnerModele[i]=(NewSpinner)Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
			ajoutCableLayout.addView(SpinnerModele[i]);

			ButtonValider[i]=(NewImageButton)Controller.getLayoutInflater().inflate(R.layout.new_image_button, null);
				ButtonValider[i].setImageResource(android.R.drawable.ic_menu_add);
				// Hidden until a model is selected; ResetSpinnerModele hides it again.
				ButtonValider[i].setVisibility(View.GONE);
				final int validerIndex = i;
				ButtonValider[i].setOnClickListener(new OnClickListener() {
					public void onClick(View v) { AddCableNappe(validerIndex); }
				});
			ajoutCableLayout.addView(ButtonValider[i]);

			HorizontalScrollView hsv2=new HorizontalScrollView(Controller);
			hsv2.setBackgroundColor(background0);
			hsv2.addView(ajoutCableLayout, linearParams);
			layout.addView(hsv2, linearParams);

			Layout.addView(layout, linearParams);

			// The adapter and the empty model list are set before the listeners below are
			// attached. ResetSpinnerModele needs ButtonValider[i], which already exists at this
			// point.
			SpinnerIsolation[i].setAdapter(new ArrayAdapter<CableIsolation>(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, CableIsolation));
			ResetSpinnerModele(i);

			SpinnerIsolation[i].setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					setSpinnerModele(validerIndex);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) { }
			});
			SpinnerModele[i].setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					setBoutonValider(validerIndex);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) { }
			});
		}


		// The photo block depends only on nappe 0 having ReleveFleches 1. Its id is the aerien
		// Numero plus 400, so Numero 3 gives 403.
		if(database.support.getAeriens()[AerienForm.Position].getNappes()[0].getNappeDetail().ReleveFleches==1)
		{
			int numPhoto=database.support.getAeriens()[AerienForm.Position].Numero+401-1;
			int indexPhoto=-1;
			for(int k=0; k<AerienForm.Support.Photos.length; k++)
				if(AerienForm.Support.Photos[k].id==numPhoto)
				{
					indexPhoto=k;
					break;
				}

			// No photo with that id yet: Support.Photos grows by one null slot at the end, and
			// that slot is used.
			if(indexPhoto==-1)
			{
				ImgView[] ImgViews=AerienForm.Support.Photos;
				AerienForm.Support.Photos = new ImgView[ImgViews.length+1];
				for(int k=0; k<ImgViews.length; k++)
					AerienForm.Support.Photos[k] = ImgViews[k];
				indexPhoto=ImgViews.length;
			}



			LinearLayout linearPhoto = new LinearLayout(Controller);
			linearPhoto.setGravity(Gravity.CENTER_HORIZONTAL);

			final NewRelativeLayout nrlPhoto = new NewRelativeLayout(Controller);

			linearPhoto.addView(nrlPhoto, Function.convertDp2Px(480), Function.convertDp2Px(360));

			// A fresh ImgView replaces the slot on each rebuild. If the slot already held one, its
			// image is carried over through its base64 content.
			ImgView iv=new ImgView(Controller, nrlPhoto, numPhoto);
			if(AerienForm.Support.Photos[indexPhoto]!=null)
				iv.base64ToFile(AerienForm.Support.Photos[indexPhoto].getBase64(),null, true);
			AerienForm.Support.Photos[indexPhoto]=iv;

			Layout.addView(linearPhoto,linearParams);
		}

		LinearLayout buttonLayout = new LinearLayout(Controller);
		buttonLayout.setGravity(Gravity.RIGHT);
			NewButton buttonValider=(NewButton)Controller.getLayoutInflater().inflate(R.layout.new_button, null);
			buttonValider.setText("Valider");
			buttonValider.setOnClickListener(new OnClickListener() { public void onClick(View v) { Valider(); } });
		buttonLayout.addView(buttonValider);
		Layout.addView(buttonLayout,linearParams);

	}

	/**
	 * Applies one measurement temperature to the whole span. Every built temperature field gets
	 * the same text, and every cable of the three nappes gets temperatureMesuree, including nappes
	 * without a relevé. The setText calls do not re-enter the focus listeners.
	 */
	public void changeTempMesuree(double temperature)
	{
		Database database=Database.getInstance();
		String temperatureString=String.valueOf(temperature);

		// Only the nappes with a "relevé de flèches" have a temperature field
		for(int i=0; i<EditTextTempMesuree.length; i++)
			if(EditTextTempMesuree[i]!=null)
				EditTextTempMesuree[i].setText(temperatureString);
		for(int i=0; i<3; i++)
		{
			CableNappe[] cables = database.support.getAeriens()[AerienForm.Position].getNappes()[i].getNappeDetail().getCables();
			for(int k=0; k<cables.length; k++)
			{
				cables[k].temperatureMesuree=temperature;
			}
		}
	}

	/**
	 * Appends a copy of the cable to the end of the same nappe, with id -1 and the same type,
	 * operateur, measured height, flèche and temperature, then rebuilds the view through addCable.
	 */
	public void onClickDuplicateButton(int indexNappe, int indexCable)
	{
		Database database=Database.getInstance();
		Nappe nappe=database.support.getAeriens()[AerienForm.Position].getNappes()[indexNappe];
		CableNappe cableNappe=nappe.getNappeDetail().getCables()[indexCable];

		addCable(indexNappe, new CableNappe(
				-1, cableNappe.getTypeCable(), cableNappe.getOperateur(),
				cableNappe.hauteurMesuree, cableNappe.hauteurFleche, cableNappe.temperatureMesuree
				));
	}
	/**
	 * Builds a cable array one shorter, copying every cable except indexCable in order, then
	 * rebuilds the view. Example: deleting index 1 of [A, B, C] gives [A, C].
	 */
	public void onClickDeleteButton(int indexNappe, int indexCable)
	{
		Controller.clearFocus();

		Database database=Database.getInstance();
		Nappe nappe=database.support.getAeriens()[AerienForm.Position].getNappes()[indexNappe];
		CableNappe[] cables=nappe.getNappeDetail().getCables();
		nappe.getNappeDetail().cables = new CableNappe[cables.length-1];
		for(int k=0, z=0; k<cables.length; k++)
			if(k!=indexCable)
				nappe.getNappeDetail().cables[z++]=cables[k];

		RefreshTableau();
	}

	/**
	 * Closing through dismiss triggers the dialog's dismiss listener, which refreshes AerienForm.
	 */
	public void Valider()
	{
		dismiss();
	}

	/**
	 * Merges the models into any existing group with the same Isolation; otherwise appends a new
	 * group. Groups therefore keep the order in which each isolation first appears in the
	 * catalogue, after the placeholder.
	 */
	public void AddCableIsolation(CableIsolation cableIsolation)
	{
		boolean already=false;
		for(int k=0; k<CableIsolation.length; k++)
		{
			if(CableIsolation[k].Isolation == cableIsolation.Isolation)
			{
				CableIsolation[k].AddArrayModele(cableIsolation.Modele);
				already=true;
			}
		}

		if(already)return;

		CableIsolation[] ci = new CableIsolation[CableIsolation.length+1];
		for(int k=0; k<CableIsolation.length; k++)
			ci[k] = CableIsolation[k];
		ci[CableIsolation.length] = cableIsolation;
		CableIsolation = ci;
	}

	public void setSpinnerModele(int index)
	{
		// The placeholder at position 0 has an empty Modele, so choosing it clears the model
		// spinner and hides the add button. Any other group gets its spinner list.
		if(CableIsolation[SpinnerIsolation[index].getSelectedItemPosition()].Modele.length==0)
			ResetSpinnerModele(index);
		else
			SpinnerModele[index].setAdapter(new ArrayAdapter<CableModele>(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, CableIsolation[SpinnerIsolation[index].getSelectedItemPosition()].getSpinnerModeles()));
	}
	public void setBoutonValider(int index)
	{
		ButtonValider[index].setVisibility(View.VISIBLE);
	}
	/**
	 * Rejects an empty selection (an empty adapter gives INVALID_POSITION) and header rows (Id
	 * -1), each with an error dialog. The position is resolved through getSpinnerModeles, which
	 * returns the array the adapter shows. The new cable gets id -1, the catalogue type, the
	 * operateur looked up with id -1, and zero heights and temperature.
	 */
	public void AddCableNappe(int index)
	{
		if(SpinnerModele[index].getSelectedItemPosition() == AdapterView.INVALID_POSITION)
		{
			Controller.createErrorDialog("Erreur", "Veuillez sélectionner un câble.");
			return;
		}
		int id = CableIsolation[SpinnerIsolation[index].getSelectedItemPosition()].getSpinnerModeles()[SpinnerModele[index].getSelectedItemPosition()].Id;
		if(id == -1)
		{
			Controller.createErrorDialog("Erreur", "Veuillez sélectionner un câble.");
			return;
		}


		Database database=Database.getInstance();

		addCable(index, new CableNappe(
				-1, database.getProjetTypeCableById(id), database.getOperateurById(-1),
				0, 0, 0
				));
	}

	/**
	 * Appends by copying into an array one longer, written straight to the nappe detail's cables
	 * field. It then rebuilds all views, which also resets this nappe's add-row spinners.
	 */
	public void addCable(int indexNappe, CableNappe cableNappe)
	{
		Database database=Database.getInstance();

		Nappe nappe=database.support.getAeriens()[AerienForm.Position].getNappes()[indexNappe];
		CableNappe[] cables=nappe.getNappeDetail().getCables();
		nappe.getNappeDetail().cables = new CableNappe[cables.length+1];
		for(int k=0; k<cables.length; k++)
			nappe.getNappeDetail().cables[k]=cables[k];
		nappe.getNappeDetail().cables[cables.length]=cableNappe;

		RefreshTableau();
	}

	/**
	 * Empties the model spinner and hides the add button, so a cable can only be added after a new
	 * model selection.
	 */
	public void ResetSpinnerModele(int index)
	{
		ButtonValider[index].setVisibility(View.GONE);
		SpinnerModele[index].setAdapter(new ArrayAdapter<CableModele>(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, new CableModele[]{}));
	}

	/**
	 * Wraps Layout, under a title bar, in a scroll view inside a full-screen untitled Dialog, and
	 * shows it. Layout gains a parent here, and an Android view can have only one, so show is used
	 * once per form.
	 */
	public CableEnedisForm show(String titre)
	{
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int p20=Function.convertDp2Px(20);

		NewTextView ntvTitre = new NewTextView(Controller);
			ntvTitre.setText(titre);
			ntvTitre.setTextColor(Controller.getResources().getColor(R.color.white));
			ntvTitre.setBackgroundResource(R.drawable.title_background);
			ntvTitre.setPadding(p20,p20,p20,p20);

		LinearLayout mainLayout=new LinearLayout(Controller);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		// Makes the container focusable in touch mode, so it can hold focus in place of an edit
		// field.
		mainLayout.setFocusable(true);
		mainLayout.setFocusableInTouchMode(true);
		mainLayout.addView(ntvTitre,linearParams);
		mainLayout.addView(Layout,linearParams);

		final ScrollView svContainer = new ScrollView(Controller);
		svContainer.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor));
		svContainer.addView(mainLayout,linearParams);

		Dialog=new Dialog(Controller);
		Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Dialog.setContentView(svContainer,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(Dialog.getWindow().getAttributes());
		lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
		lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
		Dialog.getWindow().setAttributes(lp);
		// Keeps the soft keyboard hidden when the dialog opens.
		Dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Any dismissal, through Valider or otherwise, refreshes AerienForm's Enedis table.
		Dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				AerienForm.RefreshEnedisTableau();
			}
		});
		Dialog.show();

		return this;
	}
	/**
	 * Requires show to have run first, since Dialog is only assigned there.
	 */
	public CableEnedisForm dismiss()
	{
		Dialog.dismiss();

		return this;
	}

}
