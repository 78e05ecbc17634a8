/*
 * Builds and refreshes the editing screen for one masque of the current support: a photo frame, an
 * area for the graphic editor, size and fictif controls, action buttons and an occupation table.
 * The constructor builds the view tree and attaches it to the SupportFormActivity as a tab and as
 * a new photo slot. It then fills the table with refreshTableau and only after that creates
 * MasqueGraphique, so any listener that reaches MasqueGraphique must allow it to be null until
 * then. refreshTableau recomputes section, occupation and reservation figures for each alveole and
 * tube, writes them back into the database objects and rebuilds the table on every call. Linked
 * masques found along the way are kept in LiaisonMasque, which sets link colours and feeds the
 * distance editor; changeDistance and the Valider button change lengths and then rebuild the
 * table.
 */
package lib.masque;

import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;

import valraro.netcom.software.R;
import valraro.netcom.software.activities.supports.form.SupportFormActivity;

import lib.controller.Parameter;
import lib.database.Alveole;
import lib.database.AlveoleDetail;
import lib.database.CableAlveole;
import lib.database.CableTube;
import lib.database.Database;
import lib.database.Masque;
import lib.database.MasqueBalType;
import lib.database.MasqueNom;
import lib.database.Operateur;
import lib.database.Reservation;
import lib.database.Tube;
import lib.form.ImgView;
import lib.form.ListingView;
import lib.form.NewButton;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewRelativeLayout;
import lib.form.NewSpinner;
import lib.form.NewTextView;
import lib.recuperation.RecuperationForm;

import utils.Function;

/**
 * Form for a single masque. Position is its index in database.support.getMasques() when the form
 * is built, and it is passed back unchanged to Support.DeleteMasque.
 */
public class MasqueForm {
	// Attributs :
	public SupportFormActivity Support;
	public int Position;
	public Masque masque;
	/**
	 * Masques reached through the first linked alveole of any row, in the order they are first
	 * seen. The array starts empty and refreshTableau only ever grows it, so a masque keeps its
	 * index, and therefore its link colour, across refreshes.
	 */
	public Masque[] LiaisonMasque;
	/**
	 * Null until the last step of the constructor.
	 */
	public MasqueGraphique MasqueGraphique;
	
	// Controls :
	public LinearLayout Layout;
	public LinearLayout LayoutGraphique;
	public LinearLayout LayoutTableau;
	public NewRelativeLayout LayoutPhoto;
	public NewCheckBox CheckboxFictif;
	public NewSpinner SpinnerBlocX;
	public NewSpinner SpinnerBlocY;
	public NewSpinner LiaisonSpinner;
	public NewEditText LiaisonText;
	
	// Attributs :
	public String[] DimensionGraphiqueX = { "12", "15", "20", "25", "30" };
	/**
	 * Choices for the horizontal and vertical box spinners. The selected string goes through
	 * Integer.parseInt before it reaches ChangeX or ChangeY, so each entry must be a plain
	 * integer.
	 */
	public String[] DimensionGraphiqueY = { "10", "15", "20", "25", "30" };
	
	/**
	 * Builds the whole view tree for the masque at index position and attaches it to the support.
	 * The Fictif/size row and the button row are created only when database.projet is not null;
	 * otherwise CheckboxFictif, SpinnerBlocX and SpinnerBlocY stay null.
	 */
	public MasqueForm(SupportFormActivity support, int position) {
		Database database = Database.getInstance();
		// Dimensions :
		int SPACE_XS = Function.convertDp2Px(8);
		int SPACE_S = Function.convertDp2Px(10);
		int SPACE_M = Function.convertDp2Px(20);
		
		// Parameters :
		this.Support = support;
		this.Position = position;
		this.LiaisonMasque = new Masque[0];
		// Resolved once here. Everything after this uses the masque reference, not the index.
		this.masque = database.support.getMasques()[this.Position];
		
		// View Parameter :
		LayoutParams parameterMatchWrap = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		LayoutParams parameterWrapWrap = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Same as parameterWrapWrap plus a top margin of SPACE_XS. Only the checkbox uses it.
		LayoutParams parameterWrapWrapNoLeft = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		parameterWrapWrapNoLeft.setMargins(
				0, 
				SPACE_XS, 
				0, 
				0);
		
		// Layout :
		this.Layout = new LinearLayout(this.Support.Controller);
		this.Layout.setOrientation(LinearLayout.VERTICAL);
		
		// LinearLayout :
		LinearLayout layoutControles = new LinearLayout(this.Support.Controller);
		layoutControles.setOrientation(LinearLayout.VERTICAL);
		layoutControles.setGravity(Gravity.TOP);
		
		// ------------------------------------------------------------------------------------------------
		// -- LinearLayout / Fictif
		// ------------------------------------------------------------------------------------------------
		if (database.projet != null) {
			// One horizontal row holding the Fictif checkbox and the two box-size spinners. It
			// sits at the top of the controls column.
			LinearLayout linearLayoutFictif = new LinearLayout(Support.Controller);
			linearLayoutFictif.setOrientation(LinearLayout.HORIZONTAL);
			linearLayoutFictif.setGravity(Gravity.CENTER_VERTICAL);
			linearLayoutFictif.setPadding(
					SPACE_M, 
					SPACE_M, 
					0, 
					0);
			
			// Fictif :
			NewTextView textInfo = new NewTextView(this.Support.Controller);
			textInfo.setText("Masque Fictif :");
			textInfo.setGravity(Gravity.CENTER_VERTICAL);
			this.CheckboxFictif = (NewCheckBox)Support.Controller.getLayoutInflater().inflate(R.layout.new_checkbox_margin, null);
			this.CheckboxFictif.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Writes straight into the masque: checked stores 1 and unchecked stores 0.
					// This matches the == 1 test that restores the checkbox state a few lines
					// below.
					masque.Fictif = CheckboxFictif.isChecked() ? 1 : 0;
				}
			});
			this.CheckboxFictif.setPadding(
					SPACE_S, 
					SPACE_M, 
					0, 
					SPACE_M);
			this.CheckboxFictif.setChecked(this.masque.Fictif == 1);
			linearLayoutFictif.addView(
					textInfo, 
					parameterWrapWrap);
			linearLayoutFictif.addView(
					this.CheckboxFictif, 
					parameterWrapWrapNoLeft);
			
			// Case horizontale :
			NewTextView textInfoX = new NewTextView(this.Support.Controller);
			textInfoX.setText("Case Horizontale :");
			textInfoX.setGravity(Gravity.CENTER_VERTICAL);
			this.SpinnerBlocX = (NewSpinner)Support.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
			this.SpinnerBlocX.setAdapter(new ArrayAdapter(
					this.Support.Controller, 
					R.layout.form_spinner_option,
					R.id.form_spinner_option_text,
					this.DimensionGraphiqueX));
			this.SpinnerBlocX.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(android.widget.AdapterView<?> av, View v, int position, long id) {
					// The null check drops a selection event that arrives before the constructor
					// has created MasqueGraphique. After that, each pick resizes the grid with the
					// parsed value, for example the entry "25" calls ChangeX(25).
					if (MasqueGraphique != null) {
						MasqueGraphique.ChangeX(Integer.parseInt(DimensionGraphiqueX[position]));
					}
				}
				public void onNothingSelected(android.widget.AdapterView<?> av) {}
			});
			// Preselects the entry whose text equals the stored BlocX, so the spinner shows the
			// saved value. For example BlocX 20 selects index 2 of DimensionGraphiqueX.
			this.SpinnerBlocX.setSelectionByValue(
					this.DimensionGraphiqueX,
					String.valueOf(this.masque.BlocX));
			linearLayoutFictif.addView(
					textInfoX, 
					parameterWrapWrap);
			linearLayoutFictif.addView(this.SpinnerBlocX);
			
			// Case verticale :
			NewTextView textInfoY = new NewTextView(this.Support.Controller);
			textInfoY.setText("Case Verticale :");
			textInfoY.setGravity(Gravity.CENTER_VERTICAL);
			this.SpinnerBlocY = (NewSpinner)Support.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
			this.SpinnerBlocY.setAdapter(new ArrayAdapter(
					this.Support.Controller, 
					R.layout.form_spinner_option,
					R.id.form_spinner_option_text,
					this.DimensionGraphiqueY));
			this.SpinnerBlocY.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(android.widget.AdapterView<?> av, View v, int position, long id) {
					if (MasqueGraphique != null) {
						MasqueGraphique.ChangeY(Integer.parseInt(DimensionGraphiqueY[position]));
					}
				}
				public void onNothingSelected(android.widget.AdapterView<?> av) {}
			});
			this.SpinnerBlocY.setSelectionByValue(
					this.DimensionGraphiqueY,
					String.valueOf(this.masque.BlocY));
			linearLayoutFictif.addView(
					textInfoY, 
					parameterWrapWrap);
			linearLayoutFictif.addView(this.SpinnerBlocY);
			
			layoutControles.addView(
					linearLayoutFictif, 
					parameterMatchWrap);
		}
		
		// ------------------------------------------------------------------------------------------------
		// -- ScrollView / Graphique
		// ------------------------------------------------------------------------------------------------
		LayoutGraphique = new LinearLayout(this.Support.Controller);
		LayoutGraphique.setGravity(Gravity.CENTER);
		LayoutGraphique.setPadding(
				SPACE_M, 
				SPACE_M, 
				SPACE_M, 
				0);
		LayoutGraphique.setOrientation(LinearLayout.VERTICAL);
		
		// LayoutGraphique is left empty here and wrapped in a horizontal scroll view, so content
		// wider than the controls column can still be scrolled into view.
		HorizontalScrollView ScroolviewHorizontale = new HorizontalScrollView(this.Support.Controller);
		ScroolviewHorizontale.addView(
				LayoutGraphique, 
				parameterMatchWrap);
		layoutControles.addView(
				ScroolviewHorizontale, 
				parameterMatchWrap);

		// ------------------------------------------------------------------------------------------------
		// -- Photo
		// ------------------------------------------------------------------------------------------------
		LayoutPhoto = new NewRelativeLayout(this.Support.Controller);
		// The photo is 480x360 dp inside 20 dp padding on every side, which gives 520x400 dp. That
		// is exactly the size given to layoutCadrePhoto below.
		LinearLayout layoutCadrePhoto = new LinearLayout(this.Support.Controller);
		layoutCadrePhoto.setPadding(SPACE_M, SPACE_M, SPACE_M, SPACE_M);
		layoutCadrePhoto.addView(
				LayoutPhoto, 
				Function.convertDp2Px(480), 
				Function.convertDp2Px(360));

		// ------------------------------------------------------------------------------------------------
		// -- LinearLayout Horizontal / LayoutPhoto, LinearLayout
		// ------------------------------------------------------------------------------------------------
		LinearLayout LogicielLayout = new LinearLayout(this.Support.Controller);
		LogicielLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Photo frame on the left at a fixed 520x400 dp. The controls column takes the rest of the
		// width on the right.
		LogicielLayout.addView(
				layoutCadrePhoto, 
				Function.convertDp2Px(520), 
				Function.convertDp2Px(400));
		LogicielLayout.addView(
				layoutControles, 
				parameterMatchWrap);
		
		this.Layout.addView(
				LogicielLayout, 
				parameterMatchWrap);
		
		// ------------------------------------------------------------------------------------------------
		// -- LinearLayout Horizontal / Buttons
		// ------------------------------------------------------------------------------------------------
		if (database.projet != null) {
			LinearLayout linearButtons = new LinearLayout(Support.Controller);
			linearButtons.setOrientation(LinearLayout.HORIZONTAL);
			linearButtons.setGravity(Gravity.CENTER_HORIZONTAL);
			
			NewButton buttonRecuperation = (NewButton)Support.Controller.getLayoutInflater().inflate(R.layout.new_button_margin, null);
			buttonRecuperation.setText("Récupération Automatique");
			buttonRecuperation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Recuperation();
				}
			});
			linearButtons.addView(buttonRecuperation);
			
			NewButton buttonReset = (NewButton)Support.Controller.getLayoutInflater().inflate(R.layout.new_button_margin, null);
			buttonReset.setText("Réinitialiser le Masque");
			buttonReset.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Asks for confirmation first. Only OUI calls
					// MasqueGraphique.DeleteAllAlveole, and NON does nothing. The controller is
					// reached through MasqueGraphique, so this depends on the constructor having
					// finished.
					new ListingView(MasqueGraphique.MasqueForm.Support.Controller)
						.addItem("OUI", android.R.drawable.ic_menu_delete, new View.OnClickListener() { public void onClick(View view) { MasqueGraphique.DeleteAllAlveole(); } })
						.addItem("NON", android.R.drawable.ic_menu_revert, new View.OnClickListener() { public void onClick(View view) {} })
						.show("Etes vous sur de vouloir réinitialiser ce masque ? ");
				}
			});
			linearButtons.addView(buttonReset);

			NewButton buttonDelete = (NewButton)Support.Controller.getLayoutInflater().inflate(R.layout.new_button, null);
			buttonDelete.setText("Supprimer le Masque");
			buttonDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// After confirmation, removal is handed to the activity with this form's
					// Position. The form itself does not touch its views here.
					new ListingView(MasqueGraphique.MasqueForm.Support.Controller)
						.addItem("OUI", android.R.drawable.ic_menu_delete, new View.OnClickListener() { public void onClick(View view) { Support.DeleteMasque(Position); } })
						.addItem("NON", android.R.drawable.ic_menu_revert, new View.OnClickListener() { public void onClick(View view) {} })
						.show("Etes vous sur de vouloir supprimer ce masque ? ");
				}
			});
			linearButtons.addView(buttonDelete);
			
			this.Layout.addView(
					linearButtons, 
					parameterMatchWrap);
		}
		
		// ------------------------------------------------------------------------------------------------
		// -- LinearLayout / LayoutTableau
		// ------------------------------------------------------------------------------------------------
		LayoutTableau = new LinearLayout(this.Support.Controller);
		LayoutTableau.setPadding(
				SPACE_M, 
				SPACE_M, 
				SPACE_M, 
				SPACE_M);
		LayoutTableau.setOrientation(LinearLayout.VERTICAL);
		// LayoutTableau holds the occupation table and, below it, the link distance editor.
		// refreshTableau empties it and fills it again on each call.
		this.Layout.addView(
				LayoutTableau, 
				parameterMatchWrap);
		
		// ------------------------------------------------------------------------------------------------
		// -- Ajout au support
		// ------------------------------------------------------------------------------------------------
		this.Support.MasqueLinearLayout.addView(
				this.Layout, 
				parameterMatchWrap);
		
		// ------------------------------------------------------------------------------------------------
		// -- Onglet
		// ------------------------------------------------------------------------------------------------
		this.Support.Onglets.addOnglet(
				this.masque.Position+50, 
				this.masque.toString(database.support), 
				this.Layout); 
		
		// ------------------------------------------------------------------------------------------------
		// -- ImgView
		// ------------------------------------------------------------------------------------------------
		ImgView[] anciennesPhotos = this.Support.Photos;
		// Grows Support.Photos by one and copies the old entries at their same indices. The new
		// ImgView bound to LayoutPhoto goes last; with three existing photos the new array has
		// four slots and this masque's view is at index 3.
		this.Support.Photos = new ImgView[anciennesPhotos.length+1];
		int i = 0;
		while (i < anciennesPhotos.length) {
			this.Support.Photos[i] = anciennesPhotos[i];
			i++;
		}
		this.Support.Photos[anciennesPhotos.length] = new ImgView(
				this.Support.Controller, 
				LayoutPhoto, 
				this.masque.Position + 101 - 1);
		
		// ------------------------------------------------------------------------------------------------
		// -- Tableau
		// ------------------------------------------------------------------------------------------------
		this.refreshTableau();
		
		// ------------------------------------------------------------------------------------------------
		// -- MasqueGraphique
		// ------------------------------------------------------------------------------------------------
		this.MasqueGraphique = new MasqueGraphique(this);
		
	}
	
	
	/**
	 * Opens a RecuperationForm bound to this form, titled like the button that calls it.
	 */
	public void Recuperation() {
		RecuperationForm recuperation = new RecuperationForm(this);
		recuperation.show("Récupération Automatique");
	}
	
	/**
	 * Recomputes occupation figures and rebuilds the table. Each alveole gives one row, followed
	 * by one row per tube. Etat, Occupation, OccupationPrev and Couleur are written back into
	 * AlveoleDetail and Tube before they are shown, so code reading those fields sees current
	 * values only after this has run.
	 */
	public void refreshTableau() {
		this.Support.Controller.clearFocus();
		Database database = Database.getInstance();
		
		// Parameters :
		int SPACE_S = utils.Function.convertDp2Px(5);
		int SPACE_M = utils.Function.convertDp2Px(10);
		
		// View Parameter :
		LayoutParams parameterMatchWrap = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		LayoutParams parameterWrapWrap = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		// Color :
		int BgColor1 = this.Support.Controller.getResources().getColor(R.color.bgColor_1);
		// BgColor1 and BgColor2 alternate from one alveole to the next. BgColorAiguille replaces
		// both on any row whose Aiguille flag is 1.
		int BgColor2 = this.Support.Controller.getResources().getColor(R.color.bgColor_2);
		int BgColorAiguille = this.Support.Controller.getResources().getColor(R.color.bgColor_aiguille);
		
		// Tableau :
		TableLayout TableLayoutTableau = new TableLayout(this.Support.Controller);
		
		// ------------------------------------------------------------------------------------------------
		// -- TableRow
		// ------------------------------------------------------------------------------------------------
		TableRow LineTableau = new TableRow(this.Support.Controller);
		
		// -----------------------------------------------------
		// -- Alv.
		NewTextView TextView = new NewTextView(this.Support.Controller);
		TextView.setText("Alv.");
		TextView.setPadding(
				SPACE_S, 
				SPACE_S, 
				SPACE_S, 
				SPACE_S);
		LineTableau.addView(TextView);
		
		// -----------------------------------------------------
		// -- Diam
		TextView = new NewTextView(this.Support.Controller);
		TextView.setText("Diam.");
		TextView.setPadding(
				SPACE_S, 
				SPACE_S, 
				SPACE_S, 
				SPACE_S);
		LineTableau.addView(TextView);
		
		// -----------------------------------------------------
		// -- Cable
		TextView = new NewTextView(this.Support.Controller);
		TextView.setText("Câble");
		TextView.setPadding(
				SPACE_S, 
				SPACE_S, 
				SPACE_S, 
				SPACE_S);
		LineTableau.addView(TextView);
		
		// -----------------------------------------------------
		// -- Type
		TextView = new NewTextView(this.Support.Controller);
		TextView.setText("Type");
		TextView.setPadding(
				SPACE_S, 
				SPACE_S, 
				SPACE_S, 
				SPACE_S);
		LineTableau.addView(TextView);
		
		// -----------------------------------------------------
		// -- Operateur
		TextView = new NewTextView(this.Support.Controller);
		TextView.setText("Opérateur");
		TextView.setPadding(
				SPACE_S, 
				SPACE_S, 
				SPACE_S, 
				SPACE_S);
		LineTableau.addView(TextView);
		
		// -----------------------------------------------------
		// -- %
		TextView = new NewTextView(this.Support.Controller);
		TextView.setText("%");
		TextView.setPadding(
				SPACE_S, 
				SPACE_S, 
				SPACE_S, 
				SPACE_S);
		LineTableau.addView(TextView);
		
		// -----------------------------------------------------
		// -- % Prev.
		TextView = new NewTextView(this.Support.Controller);
		TextView.setText("% Prév.");
		TextView.setPadding(
				SPACE_S, 
				SPACE_S, 
				SPACE_S, 
				SPACE_S);
		LineTableau.addView(TextView);
		
		// -----------------------------------------------------
		// -- Liaison
		TextView = new NewTextView(this.Support.Controller);
		TextView.setText("Liaison");
		TextView.setPadding(
				SPACE_S, 
				SPACE_S, 
				SPACE_S, 
				SPACE_S);
		LineTableau.addView(TextView);
		
		// -----------------------------------------------------
		// -- Distance
		TextView = new NewTextView(this.Support.Controller);
		TextView.setText("Distance");
		TextView.setPadding(
				SPACE_S, 
				SPACE_S, 
				SPACE_S, 
				SPACE_S);
		LineTableau.addView(TextView);
		
		LineTableau.setBackgroundColor(this.Support.Controller.getResources().getColor(R.color.bgColor_0));
		TableLayoutTableau.addView(LineTableau);
		// Alternance des couleurs de fond, en commençant par BgColor1
		boolean color = false;
		
		// Calcul :
		for (int i = 0; i < this.masque.getAlveoles().length; ++i) {
			// Parameters :
			// -- diamètre
			// -- operateurs
			// -- cables[]
			// -- alveoles[]
			Alveole alveole = this.masque.getAlveoles()[i];
			// Gets the diameter used for the section. Normally the diameter name is parsed as an
			// integer. For the name C (any case) the first cable's diameter is used and the label
			// becomes C plus that value, so a first cable of 32 gives diametre 32 and label C32. A
			// C alveole without cables keeps diametre 0 and the label C.
			int diametre = 0;
			String diametreString = alveole.getAlveoleDetail().getDiametre().nom;
			if (!alveole.getAlveoleDetail().getDiametre().nom.equalsIgnoreCase("C")) {
				diametre = Integer.parseInt(alveole.getAlveoleDetail().getDiametre().nom);
			}
			else {
				if (alveole.getAlveoleDetail().getCables().length > 0) {
					diametre = alveole.getAlveoleDetail().getCables()[0].diametre;
					diametreString = alveole.getAlveoleDetail().getDiametre().nom + String.valueOf(alveole.getAlveoleDetail().getCables()[0].diametre);
				}
			}
			
			// Running area totals for the alveole. Occupation sums cables and rigid tubes;
			// reservation adds reserved cables on top. ReservationTube records whether any tube
			// had a reservation.
			double SectionAlveole = 0;
			double AlveoleOccupation = 0;
			double AlveoleResevation = 0;
			boolean ReservationTube = false;
			
			// Etat becomes 1 as soon as the alveole holds any tube or cable, otherwise 0. It is
			// recomputed on every refresh.
			if (alveole.getAlveoleDetail().getTubes().length > 0 ||
				alveole.getAlveoleDetail().getCables().length > 0) {
				alveole.getAlveoleDetail().Etat = 1;
			}
			else {
				alveole.getAlveoleDetail().Etat = 0;
			}
			
			TableRow[] LineTableauTube = new TableRow[0];
			// Circle area from the diameter, with pi taken as 3.1416. For example diametre 40
			// gives 20 squared times 3.1416 = 1256.64.
			SectionAlveole = Math.pow(diametre / 2d, 2) * 3.1416d;
			if (alveole.getAlveoleDetail().getTubes() != null) {
				LineTableauTube = new TableRow[alveole.getAlveoleDetail().getTubes().length];
				for (int j = 0; j < alveole.getAlveoleDetail().getTubes().length; ++j) {
					// Parameters :
					// -- cablesTube[]
					// -- reservations[]
					Tube tube = alveole.getAlveoleDetail().getTubes()[j];
					double TubeOccupation = 0;
					// Tube section from its numeric diameter name. For example 20 gives 10 squared
					// times 3.1416 = 314.16.
					double SectionTube = Math.pow(tube.getDiametre().nom / 2d, 2) * 3.1416d;
					double TubeReservation = 0;
					String TubeReservationString = "";
					
					// A tube's Etat is 1 when it holds at least one cable, otherwise 0.
					if (tube.getCables().length > 0) {
						tube.Etat = 1;
					}
					else {
						tube.Etat = 0;
					}
					
					Operateur[] operateurs = new Operateur[0];
					String typesCableNom = "";
					String lineOperateur = "";
					String lineCable = "";
					if (tube.getCables() != null) {
						// Each row is {diameter, count, operateur id}. Cables that share both
						// diameter and operator are counted in one row, in first-seen order. For
						// example cables 10/op3, 10/op3 and 12/op3 give {10,2,3} and {12,1,3}.
						int[][] operateurCable = new int[0][];
						
						// Info :
						for (int k = 0; k < tube.getCables().length; ++k) {
							// Parameters :
							CableTube cableTube = tube.getCables()[k];
							// Adds the cable's area to the tube's occupied area. A cable of
							// diameter 8 adds 16 times 3.1416 = 50.27.
							TubeOccupation += Math.pow(cableTube.diametre / 2d, 2) * 3.1416d;
							
							// Operateurs
							boolean find = false;
							for (int index1 = 0; index1 < operateurCable.length; ++index1) {
								if (operateurCable[index1][0] == cableTube.diametre &&
									operateurCable[index1][2] == cableTube.getOperateur().id) {
									operateurCable[index1][1]++;
									find = true;
									break;
								}
							}
							if (!find) {
								// Augmente tableaux :
								int[][] b = new int[operateurCable.length+1][];
								for (int x = 0; x < operateurCable.length; ++x) { b[x] = operateurCable[x]; } 
								b[operateurCable.length] = new int[3];
								b[operateurCable.length][0] = cableTube.diametre;
								b[operateurCable.length][1] = 1;
								b[operateurCable.length][2] = cableTube.getOperateur().id;
								operateurCable = b;
							}
							
							find = false;
							// Distinct operators of the tube, compared by id and kept in
							// first-seen order. This list feeds the coloured operator column.
							for (int index1 = 0; index1 < operateurs.length; ++index1) {
								if (operateurs[index1].id == cableTube.getOperateur().id) {
									find = true;
									break;
								}
							}
							if (!find) {
								Operateur[] b = new Operateur[operateurs.length+1];
								for (int x = 0; x < operateurs.length; x++) { b[x] = operateurs[x]; }
								b[operateurs.length] = cableTube.getOperateur();
								operateurs = b;
							}
							
							// Cable :
							if ((typesCableNom + ";").indexOf(";" + cableTube.getTypeCable().nom + ";") == -1) {
								typesCableNom += ";" + cableTube.getTypeCable().nom;
							}
						}
						
						// Câbles par opérateur :
						lineCable = "";
						int nbSurLigne = 0;
						// Builds coloured HTML such as 2*10;1*12, with each entry in its
						// operator's colour. After every third entry a <br /> replaces the ";", so
						// entries 1 to 3 share a line and entry 4 starts a new one.
						for (int index1 = 0; index1 < operateurCable.length; ++index1) {
							if (index1 != 0) {
								if (nbSurLigne == 3) {
									lineCable += "<br />";
									nbSurLigne = 0;
								}
								else {
									lineCable += ";";
								}
							}
							// Looks the operator up again by the id stored in the row, only to get
							// its colour.
							Operateur o = database.getOperateurById(operateurCable[index1][2]);
							lineCable += "<font color='" + o.couleur + "'>" + String.valueOf(operateurCable[index1][1])  + "*" + String.valueOf(operateurCable[index1][0]) + "</font>";
							nbSurLigne++;
						}
					
						// Opérateurs :
						lineOperateur = "";
						nbSurLigne = 0;
						// Same layout rule for operator names: three per line, separated by ";",
						// each in its own colour.
						for (int index1 = 0; index1 < operateurs.length; ++index1) {
							if (index1 != 0) {
								if (nbSurLigne == 3) {
									lineOperateur += "<br />";
									nbSurLigne = 0;
								}
								else {
									lineOperateur += ";";
								}
							}
							lineOperateur += "<font color='" + operateurs[index1].couleur + "'>" + operateurs[index1].nom + "</font>";
							nbSurLigne++;
						}
						if (typesCableNom.length() != 0) {
							typesCableNom = typesCableNom.substring(1);
						}
					}
					
					Reservation[] reservations = this.masque.getAlveoles()[i].getAlveoleDetail().getTubes()[j].getReservations();
					// The reservation starts from the real cable area and adds the area for the
					// diameter of each reserved cable's type.
					TubeReservation = TubeOccupation;
					for (int k = 0; k < reservations.length; ++k) {
						TubeReservation += Math.pow(reservations[k].getProjetCable().getProjetTypeCable().Diametre / 2d, 2) * 3.1416d;
						// Set even for a flexible tube, so the alveole's % Prév. cell is filled
						// whenever any of its tubes has a reservation.
						ReservationTube = true;
					}
					// When Souple is 1, the tube's cable and reserved areas count directly toward
					// the alveole and both tube percentages are fixed at 100. Otherwise the whole
					// tube section counts toward the alveole and the percentages are area ratios.
					// For example a 20 tube with two cables of 8 gives 100.53 / 314.16, stored as
					// 32.
					if (this.masque.getAlveoles()[i].getAlveoleDetail().getTubes()[j].Souple == 1) {
						AlveoleOccupation += TubeOccupation;
						AlveoleResevation += TubeReservation;
						this.masque.getAlveoles()[i].getAlveoleDetail().getTubes()[j].Occupation = 100;
						this.masque.getAlveoles()[i].getAlveoleDetail().getTubes()[j].OccupationPrev = 100;
					}
					else {
						AlveoleOccupation += SectionTube;
						AlveoleResevation += SectionTube;
						this.masque.getAlveoles()[i].getAlveoleDetail().getTubes()[j].Occupation = (int)Math.round((TubeOccupation / SectionTube) * 100);
						this.masque.getAlveoles()[i].getAlveoleDetail().getTubes()[j].OccupationPrev = (int)Math.round((TubeReservation / SectionTube) * 100);
						// The tube's % Prév. text is filled only for a rigid tube with at least
						// one reservation. Otherwise it stays empty.
						if (reservations.length > 0) {
							TubeReservationString = String.valueOf(this.masque.getAlveoles()[i].getAlveoleDetail().getTubes()[j].OccupationPrev) + "%";
						}
					}
					
					LineTableauTube[j] = new TableRow(this.Support.Controller);
					
					// -----------------------------------------------------
					// -- Alv
					TextView = new NewTextView(this.Support.Controller);
					// Label is the alveole number, then T, then the tube number, both counted from
					// 1. The second tube of the first alveole reads 1T2.
					TextView.setText(String.valueOf(i+1) + "T" + String.valueOf(j+1));
					TextView.setPadding(
							SPACE_S, 
							SPACE_S, 
							SPACE_S, 
							SPACE_S);
					LineTableauTube[j].addView(TextView);
					
					// -----------------------------------------------------
					// -- Diamètre
					TextView = new NewTextView(this.Support.Controller);
					TextView.setText(String.valueOf(tube.getDiametre().nom));
					TextView.setPadding(
							SPACE_S, 
							SPACE_S, 
							SPACE_S, 
							SPACE_S);
					LineTableauTube[j].addView(TextView);
					
					// -----------------------------------------------------
					// -- Cable
					TextView = new NewTextView(this.Support.Controller);
					TextView.setText(Html.fromHtml(lineCable));
					TextView.setPadding(
							SPACE_S, 
							SPACE_S, 
							SPACE_S, 
							SPACE_S);
					LineTableauTube[j].addView(TextView);
					
					// -----------------------------------------------------
					// -- Type
					TextView = new NewTextView(this.Support.Controller);
					TextView.setPadding(
							SPACE_S, 
							SPACE_S, 
							SPACE_S, 
							SPACE_S);
					TextView.setText(typesCableNom);
					LineTableauTube[j].addView(TextView);
					
					// -----------------------------------------------------
					// -- Operateur
					TextView = new NewTextView(this.Support.Controller);
					TextView.setText(Html.fromHtml(lineOperateur));
					TextView.setPadding(
							SPACE_S, 
							SPACE_S, 
							SPACE_S, 
							SPACE_S);
					LineTableauTube[j].addView(TextView);
					
					// -----------------------------------------------------
					// -- %
					TextView = new NewTextView(this.Support.Controller);
					TextView.setPadding(
							SPACE_S, 
							SPACE_S, 
							SPACE_S, 
							SPACE_S);
					TextView.setText(String.valueOf(this.masque.getAlveoles()[i].getAlveoleDetail().getTubes()[j].Occupation) + "%");
					LineTableauTube[j].addView(TextView);
					
					// -----------------------------------------------------
					// -- % Réservation
					TextView = new NewTextView(this.Support.Controller);
					TextView.setPadding(
							SPACE_S, 
							SPACE_S, 
							SPACE_S, 
							SPACE_S);
					TextView.setText(TubeReservationString);
					LineTableauTube[j].addView(TextView);
					
					// -----------------------------------------------------
					// -- Liaison
					TextView = new NewTextView(this.Support.Controller);
					TextView.setPadding(
							SPACE_S, 
							SPACE_S, 
							SPACE_S, 
							SPACE_S);
					TextView.setText("");
					NewTextView TextViewDistance = new NewTextView(this.Support.Controller);
					TextViewDistance.setPadding(
							SPACE_S, 
							SPACE_S, 
							SPACE_S, 
							SPACE_S);
					TextViewDistance.setText("");

					// Tube rows use the colour flag of their alveole before it is toggled after
					// the alveole row, so an alveole and its tubes share one background unless
					// Aiguille overrides it.
					if (this.masque.getAlveoles()[i].getAlveoleDetail().getTubes()[j].Aiguille == 1) {
						LineTableauTube[j].setBackgroundColor(BgColorAiguille);
					}
					else {
						if (color) {
							LineTableauTube[j].setBackgroundColor(BgColor2);
						}
						else {
							LineTableauTube[j].setBackgroundColor(BgColor1);
						}						
					}
					LineTableauTube[j].addView(TextViewDistance);
				}
			}
			
			// -----------------------------------------------------
			// -- Cable
			// Info :
			Operateur[] operateurs = new Operateur[0];
			// Same grouping as for tube cables, this time for cables laid directly in the alveole.
			// Each of these cables' area counts toward both occupation and reservation.
			int[][] operateurCable = new int[0][];
			String typesCableNom = "";
			for (int j = 0; j < alveole.getAlveoleDetail().getCables().length; ++j) {
				// Parameters :
				CableAlveole cableAlveole = alveole.getAlveoleDetail().getCables()[j];
				// For example a direct cable of 20 adds 314.16 to both running totals.
				AlveoleOccupation += Math.pow(cableAlveole.diametre / 2d, 2) * 3.1416d;
				AlveoleResevation += Math.pow(cableAlveole.diametre / 2d, 2) * 3.1416d;
				
				// Operateurs
				boolean find = false;
				for (int index1 = 0; index1 < operateurCable.length; ++index1) {
					if (operateurCable[index1][0] == cableAlveole.diametre &&
						operateurCable[index1][2] == cableAlveole.getOperateur().id) {
						operateurCable[index1][1]++;
						find = true;
						break;
					}
				}
				if (!find) {
					// Augmente tableaux :
					int[][] b = new int[operateurCable.length+1][];
					for (int x = 0; x < operateurCable.length; ++x) { b[x] = operateurCable[x]; } 
					b[operateurCable.length] = new int[3];
					b[operateurCable.length][0] = cableAlveole.diametre;
					b[operateurCable.length][1] = 1;
					b[operateurCable.length][2] = cableAlveole.getOperateur().id;
					operateurCable = b;
				}
				
				find = false;
				for (int index1 = 0; index1 < operateurs.length; ++index1) {
					if (operateurs[index1].id == cableAlveole.getOperateur().id) {
						find = true;
						break;
					}
				}
				if (!find) {
					Operateur[] b = new Operateur[operateurs.length+1];
					for (int x = 0; x < operateurs.length; x++) { b[x] = operateurs[x]; }
					b[operateurs.length] = cableAlveole.getOperateur();
					operateurs = b;
				}
				
				// Cable :
				if ((typesCableNom + ";").indexOf(";" + cableAlveole.getTypeCable().nom + ";") == -1) {
					typesCableNom += ";" + cableAlveole.getTypeCable().nom;
				}
			}
			
			// Câbles par opérateur :
			String lineCable = "";
			int nbSurLigne = 0;
			for (int j = 0; j < operateurCable.length; ++j) {
				if (j != 0) {
					if (nbSurLigne == 3) {
						lineCable += "<br />";
						nbSurLigne = 0;
					}
					else {
						lineCable += ";";
					}
				}
				Operateur o = database.getOperateurById(operateurCable[j][2]);
				lineCable += "<font color='" + o.couleur + "'>" + String.valueOf(operateurCable[j][1])  + "*" + String.valueOf(operateurCable[j][0]) + "</font>";
				nbSurLigne++;
			}
					
			// Opérateurs :
			String lineOperateur = "";
			nbSurLigne = 0;
			for (int j = 0; j < operateurs.length; ++j) {
				if (j != 0) {
					if (nbSurLigne == 3) {
						lineOperateur += "<br />";
						nbSurLigne = 0;
					}
					else {
						lineOperateur += ";";
					}
				}
				lineOperateur += "<font color='" + operateurs[j].couleur + "'>" + operateurs[j].nom + "</font>";
				nbSurLigne++;
			}
			
			if (typesCableNom.length() != 0) {
				typesCableNom = typesCableNom.substring(1);
			}
			
			// Reservations made on the alveole itself add only to the reservation total.
			Reservation[] reservations = this.masque.getAlveoles()[i].getAlveoleDetail().getReservations();
			for (int j = 0; j < reservations.length; ++j) {
				AlveoleResevation += Math.pow(reservations[j].getProjetCable().getProjetTypeCable().Diametre / 2d, 2) * 3.1416d;
			}
			// Percentages of the alveole section, rounded to the nearest integer. For example
			// 78.54 occupied in a 1256.64 section gives 6.25, stored as 6.
			this.masque.getAlveoles()[i].getAlveoleDetail().Occupation = (int)Math.round((AlveoleOccupation / SectionAlveole) * 100d);
			this.masque.getAlveoles()[i].getAlveoleDetail().OccupationPrev = (int)Math.round((AlveoleResevation / SectionAlveole) * 100d);
			String AlveoleReservationString = "";
			// Shown when the alveole or any of its tubes has a reservation; otherwise the cell is
			// blank.
			if (reservations.length > 0 || ReservationTube) {
				AlveoleReservationString = String.valueOf(this.masque.getAlveoles()[i].getAlveoleDetail().OccupationPrev) + "%";
			}
			
			// LineTableau is reused here for the alveole row, now that the header row is in the
			// table.
			LineTableau = new TableRow(this.Support.Controller);
			
			// -----------------------------------------------------
			// -- Alveole
			TextView = new NewTextView(this.Support.Controller);
			TextView.setPadding(
					SPACE_S, 
					SPACE_S, 
					SPACE_S, 
					SPACE_S);
			TextView.setText(String.valueOf(i+1));
			LineTableau.addView(TextView);
			
			// -----------------------------------------------------
			// -- Diamètre
			TextView = new NewTextView(this.Support.Controller);
			TextView.setPadding(
					SPACE_S, 
					SPACE_S, 
					SPACE_S, 
					SPACE_S);
			TextView.setText(diametreString);
			LineTableau.addView(TextView);
			
			// -----------------------------------------------------
			// -- Cable
			TextView = new NewTextView(this.Support.Controller);
			TextView.setPadding(
					SPACE_S, 
					SPACE_S, 
					SPACE_S, 
					SPACE_S);
			TextView.setText(Html.fromHtml(lineCable));
			LineTableau.addView(TextView);
			
			// -----------------------------------------------------
			// -- Type
			TextView = new NewTextView(this.Support.Controller);
			TextView.setPadding(
					SPACE_S, 
					SPACE_S, 
					SPACE_S, 
					SPACE_S);
			TextView.setText(typesCableNom);
			LineTableau.addView(TextView);
			
			// -----------------------------------------------------
			// -- Operateur
			TextView = new NewTextView(this.Support.Controller);
			TextView.setPadding(
					SPACE_S, 
					SPACE_S, 
					SPACE_S, 
					SPACE_S);
			TextView.setText(Html.fromHtml(lineOperateur));
			LineTableau.addView(TextView);
			
			// -----------------------------------------------------
			// -- %
			TextView = new NewTextView(this.Support.Controller);
			TextView.setPadding(
					SPACE_S, 
					SPACE_S, 
					SPACE_S, 
					SPACE_S);
			TextView.setText(String.valueOf(this.masque.getAlveoles()[i].getAlveoleDetail().Occupation) + "%");
			LineTableau.addView(TextView);
			
			// -----------------------------------------------------
			// -- % Réservation
			TextView = new NewTextView(this.Support.Controller);
			TextView.setPadding(
					SPACE_S, 
					SPACE_S, 
					SPACE_S, 
					SPACE_S);
			TextView.setText(AlveoleReservationString);
			LineTableau.addView(TextView);
			
			// For a linked alveole only the first linked alveole is used. Its masque initial,
			// support type, town id and support number form the label, and touching the label
			// offers to open that support.
			if (alveole.getAlveoleDetail().getAveolesLiees().length != 0) {
				// -----------------------------------------------------
				// -- Liaison
				TextView = new NewTextView(this.Support.Controller);
				TextView.setPadding(
						SPACE_S, 
						SPACE_S, 
						SPACE_S, 
						SPACE_S);
				TextView.setText(
						"Masque " + alveole.getAlveoleDetail().getAveolesLiees()[0].getMasque().getMasqueNom().initiale + " " + 
						alveole.getAlveoleDetail().getAveolesLiees()[0].getMasque().getSupport().getSupportType().nom + " " + 
						alveole.getAlveoleDetail().getAveolesLiees()[0].getMasque().getSupport().getVille().id + "-" + 
						alveole.getAlveoleDetail().getAveolesLiees()[0].getMasque().getSupport().numero);
				// Copied into a local so the touch listener below can use it.
				int SupportId = alveole.getAlveoleDetail().getAveolesLiees()[0].getMasque().getSupport().id;
				TextView.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View view, MotionEvent event) {
						// Highlights on press, calls LoadPageSupport on release, and clears the
						// highlight on release or cancel. Returning true consumes every event, so
						// this view receives the whole gesture.
						switch (event.getActionMasked()) {
							case MotionEvent.ACTION_DOWN:
								view.setBackgroundColor(Support.Controller.getResources().getColor(R.color.bgColor_3));
								break;
							case MotionEvent.ACTION_UP:
								LoadPageSupport(SupportId);
								view.setBackgroundColor(Support.Controller.getResources().getColor(android.R.color.transparent));
								break;
							case MotionEvent.ACTION_CANCEL:
								view.setBackgroundColor(Support.Controller.getResources().getColor(android.R.color.transparent));
								break;
							default:
								break;
						}
						return true;
					}
				});
				
				// Looks for the linked masque in LiaisonMasque by id and appends it when it is
				// absent. Either way, index1 ends as its position.
				boolean trouve = false;
				int index1 = 0;
				while (index1 < LiaisonMasque.length && !trouve) {
					if (LiaisonMasque[index1].id == alveole.getAlveoleDetail().getAveolesLiees()[0].getMasque().id) {
						trouve = true;
					}
					else {
						++index1;
					}
				}
				if (!trouve) {
					// Agrandit le tableau
					Masque[] liaison = this.LiaisonMasque;
					this.LiaisonMasque = new Masque[this.LiaisonMasque.length+1];
					int index2 = 0;
					while (index2 < liaison.length) {
						LiaisonMasque[index2] = liaison[index2];
						++index2;
					}
					
					// On ajoute notre masque :
					LiaisonMasque[liaison.length] = alveole.getAlveoleDetail().getAveolesLiees()[0].getMasque();
					index1 = liaison.length;
				}
				// Couleur is the 1-based position in LiaisonMasque. Positions 1 to 4 pick
				// COULEURS_LIAISON[0] to [3] for the text, and higher positions keep the default
				// text colour. For example the third distinct linked masque gets Couleur 3 and
				// COULEURS_LIAISON[2].
				masque.getAlveoles()[i].getAlveoleDetail().Couleur = index1 + 1;
				
				switch (masque.getAlveoles()[i].getAlveoleDetail().Couleur) {
					case 1 : TextView.setTextColor(AlveoleGraphique.COULEURS_LIAISON[0]); break;
					case 2 : TextView.setTextColor(AlveoleGraphique.COULEURS_LIAISON[1]); break;
					case 3 : TextView.setTextColor(AlveoleGraphique.COULEURS_LIAISON[2]); break;
					case 4 : TextView.setTextColor(AlveoleGraphique.COULEURS_LIAISON[3]); break;
					default : break;
				}
				LineTableau.addView(TextView);
				
				// -----------------------------------------------------
				// -- Distance
				TextView = new NewTextView(this.Support.Controller);
				TextView.setPadding(
						SPACE_S, 
						SPACE_S, 
						SPACE_S, 
						SPACE_S);
				TextView.setText(String.valueOf(this.masque.getAlveoles()[i].getAlveoleDetail().Longueur) + "m");
				// The distance takes the link colour only while Longueur still equals
				// LongueurSaved. A distance typed by hand normally differs and is shown in the
				// default colour.
				if (this.masque.getAlveoles()[i].getAlveoleDetail().Longueur == this.masque.getAlveoles()[i].getAlveoleDetail().LongueurSaved) {
					switch (masque.getAlveoles()[i].getAlveoleDetail().Couleur) {
						case 1 : TextView.setTextColor(AlveoleGraphique.COULEURS_LIAISON[0]); break;
						case 2 : TextView.setTextColor(AlveoleGraphique.COULEURS_LIAISON[1]); break;
						case 3 : TextView.setTextColor(AlveoleGraphique.COULEURS_LIAISON[2]); break;
						case 4 : TextView.setTextColor(AlveoleGraphique.COULEURS_LIAISON[3]); break;
						default : break;
					}
				}
				LineTableau.addView(TextView);
			}
			else { // No Liaison
				// -----------------------------------------------------
				// -- Liaison
				TextView = new NewTextView(this.Support.Controller);
				TextView.setPadding(
						SPACE_S, 
						SPACE_S, 
						SPACE_S, 
						SPACE_S);
				// Without a link, the free Liaison text and the length are shown, and Couleur is
				// reset to 0 below.
				TextView.setText(masque.getAlveoles()[i].getAlveoleDetail().Liaison);
				LineTableau.addView(TextView);
				
				// -----------------------------------------------------
				// -- Distance
				TextView = new NewTextView(this.Support.Controller);
				TextView.setPadding(
						SPACE_S, 
						SPACE_S, 
						SPACE_S, 
						SPACE_S);
				TextView.setText(String.valueOf(masque.getAlveoles()[i].getAlveoleDetail().Longueur) + "m");
				LineTableau.addView(TextView);
				
				// Clears any colour index left over from an earlier link.
				masque.getAlveoles()[i].getAlveoleDetail().Couleur = 0;
			}
			
			// Aiguille takes priority over the alternating background. The toggle still happens,
			// so the next alveole gets the other colour.
			if (masque.getAlveoles()[i].getAlveoleDetail().Aiguille == 1) {
				LineTableau.setBackgroundColor(BgColorAiguille);
			}
			else {
				if (color) {
					LineTableau.setBackgroundColor(BgColor2);
				}
				else {
					LineTableau.setBackgroundColor(BgColor1);
				}			
			}
			color = !color;
			TableLayoutTableau.addView(LineTableau);
			// The tube rows are added right after their alveole's row.
			for (int j = 0; j < LineTableauTube.length; ++j) {
				TableLayoutTableau.addView(LineTableauTube[j]);
			}
		}
		
		TableLayoutTableau.setStretchAllColumns(true);
		// Removes the previous table and distance editor before adding the new table, so repeated
		// calls do not pile up copies.
		LayoutTableau.removeAllViewsInLayout();
		LayoutTableau.addView(
				TableLayoutTableau, 
				parameterMatchWrap);
		
		// ------------------------------------------------------------------------------------------------
		// -- Liaison :
		// ------------------------------------------------------------------------------------------------
		if (database.projet != null) {
			// The distance editor appears only in project mode and only once a linked masque has
			// been seen. Its spinner lists LiaisonMasque in the same order, so a spinner position
			// indexes LiaisonMasque directly.
			if (this.LiaisonMasque.length != 0) {
				// Row :
				String[] masqueLiaison = new String[this.LiaisonMasque.length];
				// Each entry is the masque's text against its own support, followed by that
				// support's text.
				for (int index = 0; index < this.LiaisonMasque.length; ++index) {
					masqueLiaison[index] = this.LiaisonMasque[index].toString(this.LiaisonMasque[index].getSupport()) + " " + this.LiaisonMasque[index].getSupport().toString();
				}
				
				// LinearLayout :
				LinearLayout LinearLayoutLiaison = new LinearLayout(this.Support.Controller);
				LinearLayoutLiaison.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayoutLiaison.setPadding(
						0, 
						SPACE_M, 
						0, 
						SPACE_M);
				
				NewTextView TextViewLiaison = new NewTextView(this.Support.Controller);
				TextViewLiaison.setText("Modifier la distance vers ");
				TextViewLiaison.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayoutLiaison.addView(
						TextViewLiaison, 
						parameterWrapWrap);
				this.LiaisonSpinner = (NewSpinner)Support.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
				this.LiaisonSpinner.setAdapter(new ArrayAdapter(
						this.Support.Controller,
						R.layout.form_spinner_option,
						R.id.form_spinner_option_text,
						masqueLiaison));
				LinearLayoutLiaison.addView(this.LiaisonSpinner);
				
				// Distance :
				TextViewLiaison = new NewTextView(this.Support.Controller);
				TextViewLiaison.setText("Distance :");
				TextViewLiaison.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayoutLiaison.addView(
						TextViewLiaison, 
						parameterWrapWrap);
				LiaisonText = (NewEditText)Support.Controller.getLayoutInflater().inflate(R.layout.new_edit_text_margin, null);
				LiaisonText.setText("");
				LiaisonText.setWidth(Function.convertDp2Px(75));
				// Numeric keyboard with decimals allowed.
				LiaisonText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				LinearLayoutLiaison.addView(LiaisonText);
				
				// Button :
				NewButton ButtonLiaison = (NewButton)Support.Controller.getLayoutInflater().inflate(R.layout.new_button, null);
				ButtonLiaison.setText("Valider");
				ButtonLiaison.setGravity(Gravity.CENTER);
				ButtonLiaison.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Database :
						double distance = 0;
						Database.getInstance();
						// Applies the typed distance to each alveole whose first linked alveole
						// belongs to the chosen masque. LongueurSaved is left unchanged, so these
						// lengths lose their link colour unless they happen to equal it.
						int index = LiaisonSpinner.getSelectedItemPosition();
						int liaisonId = LiaisonMasque[index].id;
						distance = Function.parseOrZero(LiaisonText.getText());
						
						// Détection liaison :
						for (int x = 0; x < masque.getAlveoles().length; ++x) {
							Alveole[] liaison = masque.getAlveoles()[x].getAlveoleDetail().getAveolesLiees();
							if (liaison.length > 0) {
								if (liaison[0].getMasque().id == liaisonId) {
									masque.getAlveoles()[x].getAlveoleDetail().Longueur = distance;
								}
							}
						}
						
						// Rebuilding also replaces this editor, so the spinner choice and typed
						// text are reset.
						refreshTableau();
					}
				});
				LinearLayoutLiaison.addView(ButtonLiaison);
				LayoutTableau.addView(
						LinearLayoutLiaison, 
						parameterMatchWrap);
			}
		}
	}
	
	/**
	 * Asks for confirmation before leaving. On OUI the controller loads the support form for
	 * SupportId; NON does nothing.
	 */
	public void LoadPageSupport(int SupportId) {
		new ListingView(Support.Controller)
			.addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener() {
				@Override public void onClick(View v) {
					Support.Controller.loadPage(new Parameter("supports.form.SupportForm", "default", new String[]{String.valueOf(SupportId)}, "", true));
				}
			})
			.addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener() { public void onClick(View v) {} } )
			.show("Les modifications non synchronisées de ce support seront perdues ! Voulez-vous continuer ?");
	}
	
	/**
	 * Sets the masque's name object and renames its tab to match.
	 */
	public void ChangeNom(MasqueNom nom) {
		Database.getInstance();
		this.masque.masqueNom = nom;
		refreshOngletNom();
	}
	
	/**
	 * Overload for the type. An empty type name leaves balType and the tab unchanged.
	 */
	public void ChangeNom(MasqueBalType type) {
		if (type.nom.equals("")) {
			return;
		}
		Database.getInstance();
		this.masque.balType = type.nom;
		refreshOngletNom();
	}
	
	/**
	 * Renames the tab keyed masque.Position + 50, the same key used when the constructor added the
	 * tab; the two must stay in step.
	 */
	private void refreshOngletNom() {
		Database database = Database.getInstance();
		this.Support.Onglets.ChangeNom(this.masque.Position+50, this.masque.toString(database.support));
	}
	
	/**
	 * For each linked alveole, takes the distance from the current support to the support of the
	 * first linked alveole's masque, then rebuilds the table. Alveoles without a link are not
	 * changed.
	 */
	public void changeDistance() {
		double distance = 0;
		Database database = Database.getInstance();
		for (int i = 0; i < this.masque.getAlveoles().length; ++i) {
			AlveoleDetail detail = this.masque.getAlveoles()[i].getAlveoleDetail();
			Alveole[] liaison = detail.getAveolesLiees();
			if (liaison.length != 0) {
				distance = database.support.getDistance(liaison[0].getMasque().getSupport());
				// La distance saisie n'est remplacée que si elle n'a pas été modifiée manuellement
				if (detail.Longueur == detail.LongueurSaved) {
					// For example, with saved 120, typed 150 and a recomputed 130, Longueur stays
					// 150.
					detail.Longueur = distance;
				}
				// LongueurSaved always takes the recomputed value, so the next comparison is made
				// against it.
				detail.LongueurSaved = distance;
			}
		}
		refreshTableau();
	}
	
}
