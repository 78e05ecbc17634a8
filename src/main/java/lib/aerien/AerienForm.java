/*
 * Builds and keeps in sync the edit panel for one aerien of the current support: the aerien at
 * index Position in Database.getInstance().support.getAeriens(). The panel has a liaison row, a
 * length/angle row, and two cable tables, one for nappes 0 to 2 and one for nappes 3 to 5. The
 * constructor and the Refresh methods read the model into views. The listeners write edits back
 * into every nappe's NappeDetail, so reading nappe 0 alone gives the current values. The singleton
 * Database and Position are shared by all methods. RefreshTableau must run before RefreshFTTableau
 * and RefreshEnedisTableau, because it creates the two sub-layouts they clear and fill.
 */
package lib.aerien;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;
import valraro.netcom.software.activities.supports.form.SupportFormActivity;

import lib.controller.Parameter;
import lib.database.Aerien;
import lib.database.AerienBalType;
import lib.database.CableNappe;
import lib.database.Database;
import lib.database.Nappe;
import lib.database.NappeDetail;
import lib.database.sqlite.SQLiteHelper;
import lib.form.ListingView;
import lib.form.NewButton;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewTextView;
import lib.recuperation.RecuperationFormAerien;
import lib.reservation.ReservationForm;

import utils.Function;

/**
 * One instance exists per aerien tab of the support form; its views are created once, and the
 * tables and liaison row are rebuilt in place.
 */
public class AerienForm
{
	public ControllerActivity Controller;
	public SupportFormActivity Support;
	/**
	 * Index of this aerien in getAeriens(). Every listener and Refresh method reads it at call
	 * time, so after ChangeNom moves it, later events address the new index.
	 */
	public int Position;
	public LinearLayout Layout;
	public LinearLayout TextLiaison;
	public NewEditText EditLongueur;
	/**
	 * Declared as TextView so it can hold either the editable field, used when the aerien has no
	 * linked supports, or a read-only label; RefreshLiaison and changeAngle write to it the same
	 * way in both cases.
	 */
	public TextView EditAngle;
	/**
	 * Both check boxes stay null unless the support type id is 3 or 4, which is why RefreshLiaison
	 * tests them for null before use.
	 */
	public NewCheckBox CheckBoxTraverseeRoute;
	public NewCheckBox CheckBoxReleveFleches;
	/**
	 * Host row for the two table layouts below; RefreshTableau empties it and decides which of
	 * them it contains and at what width.
	 */
	public LinearLayout LayoutTableau;
	public LinearLayout LayoutEnedisTableau;
	public LinearLayout LayoutFTTableau;

	/**
	 * Builds the whole tab, registers it with Support.Onglets and Support.MasqueLinearLayout, then
	 * fills it through RefreshTableau and RefreshLiaison. Support and the database's current
	 * support must be set before this runs, and Position must be a valid index into getAeriens().
	 */
	public AerienForm(SupportFormActivity support, int position)
	{
		final Database database = Database.getInstance();
		
		this.Support = support;
		this.Controller = Support.Controller;
		this.Position = position;

		int padding5 = Function.convertDp2Px(5);
		int padding10 = Function.convertDp2Px(10);
		int padding20 = Function.convertDp2Px(20);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		Layout = new LinearLayout(Controller);
		Layout.setOrientation(LinearLayout.VERTICAL);
		Layout.setPadding(padding20, padding20, padding20, padding20);

		/////////////////////////////////////////////////////////////////////////////////////////////
		//// LIAISON
		/////////////////////////////////////////////////////////////////////////////////////////////
		LinearLayout layoutLiaison = new LinearLayout(this.Controller);
		layoutLiaison.setOrientation(LinearLayout.HORIZONTAL);
		layoutLiaison.setGravity(Gravity.CENTER_VERTICAL);
		layoutLiaison.setPadding(0, 0, 0, padding20);
		//// Titre "Liaison"
		NewTextView textViewLiaison = new NewTextView(this.Controller);
		textViewLiaison.setText("Liaison:");
		textViewLiaison.setGravity(Gravity.CENTER_VERTICAL);
		layoutLiaison.addView(textViewLiaison, layoutParams2);
		//// Liaison
		TextLiaison = new LinearLayout(this.Controller);
		TextLiaison.setPadding(padding10, 0, padding20, 0);
		layoutLiaison.addView(TextLiaison, layoutParams2);

		// Without a project, the recovery, reset and delete buttons are left out, so those three
		// actions cannot be reached from this row.
		if (database.projet != null)
		{
			//// Bouton "Récupération Automatique"
			NewButton buttonRecuperationAerien = (NewButton) Controller.getLayoutInflater().inflate(R.layout.new_button_margin, null);
			buttonRecuperationAerien.setText("Récupération Auto");
			buttonRecuperationAerien.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					RecuperationAerien();
				}
			});
			layoutLiaison.addView(buttonRecuperationAerien);
			//// Bouton "Réinitialiser l'aérien"
			NewButton buttonResetAerien = (NewButton) Controller.getLayoutInflater().inflate(R.layout.new_button_margin, null);
			buttonResetAerien.setText("Réinitialiser l'aérien");
			buttonResetAerien.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ResetAerien();
				}
			});
			layoutLiaison.addView(buttonResetAerien);
			//// Bouton "Supprimer l'aérien"
			NewButton buttonDeleteAerien = (NewButton) Controller.getLayoutInflater().inflate(R.layout.new_button, null);
			buttonDeleteAerien.setText("Supprimer l'aérien");
			buttonDeleteAerien.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DeleteAerien();
				}
			});
			layoutLiaison.addView(buttonDeleteAerien);
		}
		Layout.addView(layoutLiaison, layoutParams);

		/////////////////////////////////////////////////////////////////////////////////////////////
		//// LONGUEUR + ANGLE
		/////////////////////////////////////////////////////////////////////////////////////////////
		LinearLayout layoutAerien = new LinearLayout(Controller);
		layoutAerien.setOrientation(LinearLayout.HORIZONTAL);
		layoutAerien.setGravity(Gravity.CENTER_VERTICAL);
		//// Titre longueur
		NewTextView textViewLongueur = new NewTextView(Controller);
		textViewLongueur.setText("Longueur:");
		textViewLongueur.setGravity(Gravity.CENTER_VERTICAL);
		layoutAerien.addView(textViewLongueur, layoutParams2);
		//// EditText Longueur
		EditLongueur = (NewEditText) Controller.getLayoutInflater().inflate(R.layout.new_edit_text, null);
		EditLongueur.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// Runs on both focus gain and focus loss, because hasFocus is not checked. The parsed
		// length goes to every nappe, so all six NappeDetail entries keep one shared length. An
		// empty field is stored as 0, and RefreshLiaison shows 0 as an empty field.
		EditLongueur.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				Database database = Database.getInstance();
				Editable editable = ((NewEditText) view).getText();
				double longueur = Function.parseOrZero(editable);
				for (int i = 0; i < database.support.getAeriens()[Position].getNappes().length; i++)
					database.support.getAeriens()[Position].getNappes()[i].getNappeDetail().Longueur = longueur;
			}
		});
		layoutAerien.addView(EditLongueur);
		//// Unite longueur "m"
		NewTextView textViewLongueurM = new NewTextView(Controller);
		textViewLongueurM.setText("m");
		textViewLongueurM.setGravity(Gravity.CENTER_VERTICAL);
		textViewLongueurM.setPadding(0, 0, padding20, 0);
		layoutAerien.addView(textViewLongueurM, layoutParams2);
		//// Titre angle
		NewTextView textViewAngle = new NewTextView(Controller);
		textViewAngle.setText("Angle:");
		textViewAngle.setGravity(Gravity.CENTER_VERTICAL);
		layoutAerien.addView(textViewAngle, layoutParams2);
		//// EditText Angle
		if (database.support.getAeriens()[Position].getSupportsLies().size() == 0)
		{
			NewEditText editTextAngle = (NewEditText) Controller.getLayoutInflater().inflate(R.layout.new_edit_text, null);
			editTextAngle.setInputType(InputType.TYPE_CLASS_NUMBER);
			editTextAngle.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View view, boolean hasFocus)
				{
					Editable editable = ((NewEditText) view).getText();
					// An empty field counts as 0. The typed value goes through Function.gradToDeg
					// before changeAngle stores it, and is shown again through Function.degToGrad.
					int angle = (editable.length() > 0) ? Integer.parseInt(editable.toString()) : 0;
					changeAngle(Function.gradToDeg(angle));
				}
			});
			layoutAerien.addView(editTextAngle);
			//// Unite angle "Gr."
			NewTextView textViewAngleGr = new NewTextView(Controller);
			textViewAngleGr.setText("Gr.");
			textViewAngleGr.setGravity(Gravity.CENTER_VERTICAL);
			textViewAngleGr.setPadding(0, 0, padding20, 0);
			layoutAerien.addView(textViewAngleGr, layoutParams2);
			EditAngle = editTextAngle;
		}
		else
		{
			//// TextView Angle
			NewTextView textViewValueAngle = new NewTextView(Controller);
			textViewValueAngle.setGravity(Gravity.CENTER_VERTICAL);
			textViewValueAngle.setPadding(padding10, 0, padding5, 0);
			layoutAerien.addView(textViewValueAngle, layoutParams2);
			//// Unite angle "Gr."
			NewTextView textViewAngleGr = new NewTextView(Controller);
			textViewAngleGr.setText("Gr.");
			textViewAngleGr.setGravity(Gravity.CENTER_VERTICAL);
			textViewAngleGr.setPadding(0, 0, padding20, 0);
			layoutAerien.addView(textViewAngleGr, layoutParams2);
			EditAngle = textViewValueAngle;
		}
		// The road-crossing and sag-survey check boxes are built only for support type ids 3 and
		// 4; for other types the two fields stay null.
		if (database.support.getSupportType().id == 3 || database.support.getSupportType().id == 4)
		{
			//// Traversee route
			NewTextView textViewTraverseeRoute = new NewTextView(Controller);
			textViewTraverseeRoute.setText("Traversée route:");
			textViewTraverseeRoute.setGravity(Gravity.CENTER_VERTICAL);
			layoutAerien.addView(textViewTraverseeRoute, layoutParams2);
			//// CheckBox Traversee Route
			this.CheckBoxTraverseeRoute = (NewCheckBox) Controller.getLayoutInflater().inflate(R.layout.new_checkbox_margin, null);
			this.CheckBoxTraverseeRoute.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Database database = Database.getInstance();
					boolean traverseeRoute = ((NewCheckBox) v).isChecked();
					// Stored as an int flag, 1 for checked and 0 otherwise, on every nappe.
					// RefreshLiaison reads it back from nappe 0 and treats only 1 as checked.
					for (int i = 0; i < database.support.getAeriens()[Position].getNappes().length; i++)
						database.support.getAeriens()[Position].getNappes()[i].getNappeDetail().TraverseeRoute = traverseeRoute ? 1 : 0;
				}
			});
			layoutAerien.addView(this.CheckBoxTraverseeRoute);
			//// Releve Fleches
			NewTextView textViewReleveFleches = new NewTextView(Controller);
			textViewReleveFleches.setText("Relevé de flèches:");
			textViewReleveFleches.setGravity(Gravity.CENTER_VERTICAL);
			layoutAerien.addView(textViewReleveFleches, layoutParams2);
			//// CheckBox Releve Fleches
			this.CheckBoxReleveFleches = (NewCheckBox) Controller.getLayoutInflater().inflate(R.layout.new_checkbox_margin, null);
			this.CheckBoxReleveFleches.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Database database = Database.getInstance();
					boolean releveFleches = ((NewCheckBox) v).isChecked();
					for (int i = 0; i < database.support.getAeriens()[Position].getNappes().length; i++)
						database.support.getAeriens()[Position].getNappes()[i].getNappeDetail().ReleveFleches = releveFleches ? 1 : 0;
				}
			});
			layoutAerien.addView(this.CheckBoxReleveFleches);
		}
		Layout.addView(layoutAerien, layoutParams);

		/////////////////////////////////////////////////////////////////////////////////////////////
		//// TABLEAU
		/////////////////////////////////////////////////////////////////////////////////////////////
		LayoutTableau = new LinearLayout(Controller);
		LayoutTableau.setOrientation(LinearLayout.HORIZONTAL);
		LayoutTableau.setGravity(Gravity.TOP);
		LayoutTableau.setPadding(0, padding20, 0, 0);
		Layout.addView(LayoutTableau, layoutParams);

		// The tab id is Numero + 100, for example Numero 2 gives id 102. ChangeNom and
		// RefreshOngletNom use the same offset to find this tab again.
		Support.Onglets.addOnglet(database.support.getAeriens()[Position].Numero + 100, database.support.getAeriens()[Position].toString(database.support), Layout);
		Support.MasqueLinearLayout.addView(Layout, layoutParams);
		// Called after every field is assigned, because RefreshLiaison writes into EditLongueur,
		// EditAngle and TextLiaison.
		RefreshTableau();
		RefreshLiaison();
	}

	/**
	 * Recreates the two table layouts and chooses the arrangement. When only LayoutFTTableau is
	 * shown it takes the full width; otherwise both share the row half and half. It reads
	 * getNappes()[0], so the aerien must hold at least one nappe.
	 */
	public void RefreshTableau()
	{
		Database database = Database.getInstance();
		int padding20 = Function.convertDp2Px(20);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The weight 0.5 on both children splits the row width equally between the two tables.
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);

		LayoutTableau.removeAllViews();

		LayoutEnedisTableau = new LinearLayout(Controller);
		LayoutEnedisTableau.setPadding(0, 0, padding20, 0);
		LayoutEnedisTableau.setOrientation(LinearLayout.VERTICAL);

		LayoutFTTableau = new LinearLayout(Controller);
		LayoutFTTableau.setPadding(0, 0, 0, 0);
		LayoutFTTableau.setOrientation(LinearLayout.VERTICAL);

		// Seul le tableau FT est affiche pour les supports de type 2 ou 5, ou de type 3 ou 4 lies a un support de type 2 ou 5
		if (database.support.getSupportType().id == 2 || database.support.getSupportType().id == 5
				|| ((database.support.getSupportType().id == 3 || database.support.getSupportType().id == 4)
				&& database.support.getAeriens()[Position].getNappes()[0].getNappeDetail().getNappesLiees().length > 0
				&& (database.support.getAeriens()[Position].getNappes()[0].getNappeDetail().getNappesLiees()[0].getAerien().getSupport().getSupportType().id == 2
				|| database.support.getAeriens()[Position].getNappes()[0].getNappeDetail().getNappesLiees()[0].getAerien().getSupport().getSupportType().id == 5)))
		{
			// Only LayoutFTTableau is placed when the type id is 2 or 5, or when it is 3 or 4 and
			// the first linked nappe of nappe 0 sits on a support of type 2 or 5.
			// LayoutEnedisTableau is still built and filled, just not attached.
			LayoutTableau.addView(LayoutFTTableau, layoutParams);
		}
		else
		{
			LayoutTableau.addView(LayoutEnedisTableau, layoutParams2);
			LayoutTableau.addView(LayoutFTTableau, layoutParams2);
		}

		RefreshFTTableau();
		RefreshEnedisTableau();
	}

	/**
	 * Rebuilds one block per nappe at indices 3 to 5, each with a title bar and a table of its
	 * cables and operators. Afterwards it adds one "Gérer les câbles" button when a project is
	 * open.
	 */
	public void RefreshFTTableau()
	{
		LayoutFTTableau.removeAllViews();
		final Database database = Database.getInstance();
		int padding5 = Function.convertDp2Px(5);
		int padding10 = Function.convertDp2Px(10);
		int padding20 = Function.convertDp2Px(20);
		int textSizeXLarge = Function.convertDp2Px(23);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams2.setMargins(0, 0, 0, padding20);
		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		int OrangeRed1 = Controller.getResources().getColor(R.color.bgColor_0);
		int OrangeRed2 = Controller.getResources().getColor(R.color.bgColor_1);
		int CadetBlue4 = Controller.getResources().getColor(R.color.bgColor_2);

		// Tableau des nappes FT
		for (int i = 3; i < 6; i++)
		{
			// Reads getNappes()[3] to [5], so the array must hold six nappes, as ResetAerien
			// builds it.
			Nappe nappe = database.support.getAeriens()[Position].getNappes()[i];
			// Pour les supports de type 3, 4 ou 5, on n'affiche que les nappes ayant des câbles, une traverse à poser ou une réservation
			if ((database.support.getSupportType().id == 3 || database.support.getSupportType().id == 4 || database.support.getSupportType().id == 5) && nappe.getNappeDetail().getCables().length == 0 && nappe.traverseAPoser == 0 && nappe.getNappeDetail().getReservations().length == 0)
				continue;

			LinearLayout layoutNappe = new LinearLayout(Controller);
			layoutNappe.setOrientation(LinearLayout.VERTICAL);
			// For type id 2 with PoteauRehausse at 0, the nappe whose NappeNom id is 3 is still
			// shown, but at half opacity.
			if (database.support.getSupportType().id == 2 && database.support.PoteauRehausse == 0 && nappe.getNappeDetail().getNappeNom().id == 3)
				layoutNappe.setAlpha(0.5f);

			LinearLayout layoutTitreNappe = new LinearLayout(Controller);
			layoutTitreNappe.setOrientation(LinearLayout.HORIZONTAL);
			layoutTitreNappe.setWeightSum(1);
			layoutTitreNappe.setGravity(Gravity.CENTER_VERTICAL);
			layoutTitreNappe.setPadding(padding10, padding10, padding10, padding10);
			// A nappe that has at least one reservation gets a colored title bar, so reserved
			// nappes stand out.
			if (nappe.getNappeDetail().getReservations().length > 0)
				layoutTitreNappe.setBackgroundColor(Color.argb(255, 80, 176, 208));

			LinearLayout linearLayoutNom = new LinearLayout(Controller);
			TextView textViewNomNappe = new NewTextView(Controller);
			// The label field depends on the support type id: 2 uses nom, 3 and 4 use nomEnedis, 5
			// uses nomBal. Any other id leaves the title empty.
			switch (database.support.getSupportType().id)
			{
				case 2:
					textViewNomNappe.setText(nappe.getNappeDetail().getNappeNom().nom);
					break;
				case 3:
				case 4:
					textViewNomNappe.setText(nappe.getNappeDetail().getNappeNom().nomEnedis);
					break;
				case 5:
					textViewNomNappe.setText(nappe.getNappeDetail().getNappeNom().nomBal);
					break;
			}
			textViewNomNappe.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeXLarge);
			textViewNomNappe.setPadding(padding20, 0, 0, 0);
			textViewNomNappe.setGravity(Gravity.CENTER_VERTICAL);
			textViewNomNappe.setTypeface(null, Typeface.BOLD);
			linearLayoutNom.addView(textViewNomNappe, layoutParams3);
			layoutTitreNappe.addView(linearLayoutNom, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			if (database.support.getSupportType().id == 3 || database.support.getSupportType().id == 4 || database.support.getSupportType().id == 5)
			{
				LinearLayout linearLayoutAccrochage = new LinearLayout(Controller);
				linearLayoutAccrochage.setOrientation(LinearLayout.VERTICAL);
				linearLayoutAccrochage.setGravity(Gravity.CENTER_VERTICAL);
				NewTextView textViewAccrochage = new NewTextView(Controller);
				textViewAccrochage.setPadding(padding20, 0, 0, 0);
				textViewAccrochage.setGravity(Gravity.CENTER_VERTICAL);
				textViewAccrochage.setText("Hauteur d'accrochage : " + String.valueOf(nappe.hauteurAccrochage));
				linearLayoutAccrochage.addView(textViewAccrochage, layoutParams3);
				if (database.support.getSupportType().id == 3 || database.support.getSupportType().id == 4)
				{
					TextView textViewTraverseAPoser = new NewTextView(Controller);
					textViewTraverseAPoser.setPadding(padding20, 0, 0, 0);
					textViewTraverseAPoser.setGravity(Gravity.CENTER_VERTICAL);
					textViewTraverseAPoser.setText("A poser : " + (nappe.traverseAPoser == 1 ? "Oui" : "Non"));
					linearLayoutAccrochage.addView(textViewTraverseAPoser, layoutParams3);
				}
				layoutTitreNappe.addView(linearLayoutAccrochage, layoutParams3);
			}

			LinearLayout linearLayoutReservation = new LinearLayout(Controller);
			linearLayoutReservation.setGravity(Gravity.RIGHT);
			if (database.projet != null)
			{
				NewButton buttonReserver = (NewButton) Controller.getLayoutInflater().inflate(R.layout.new_button, null);
				// The loop index is copied into a final local so the click listener can capture
				// it. For example, the third block calls ReservationNappe(5).
				final int iteration = i;
				buttonReserver.setText("Réserver");
				buttonReserver.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						ReservationNappe(iteration);
					}
				});
				linearLayoutReservation.addView(buttonReserver);
			}
			layoutTitreNappe.addView(linearLayoutReservation, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			layoutNappe.addView(layoutTitreNappe, layoutParams);

			TableLayout tableLayoutCable = new TableLayout(Controller);
			// Ligne titre du Tableau
			TableRow tableRowTitre = new TableRow(Controller);
			TextView textViewTitreType = new NewTextView(Controller);
			textViewTitreType.setText("Câble");
			textViewTitreType.setPadding(padding5, padding5, padding5, padding5);
			tableRowTitre.addView(textViewTitreType);
			TextView textViewTitreOperateur = new NewTextView(Controller);
			textViewTitreOperateur.setText("Opérateur");
			textViewTitreOperateur.setPadding(padding5, padding5, padding5, padding5);
			tableRowTitre.addView(textViewTitreOperateur);
			tableRowTitre.setBackgroundColor(OrangeRed1);
			tableLayoutCable.addView(tableRowTitre);

			// colorCableIsPair alternates 0, 1, 0 for each cable row. With three cables the rows
			// get OrangeRed2, CadetBlue4, OrangeRed2, below a header in OrangeRed1.
			for (int k = 0, colorCableIsPair = 0; k < nappe.getNappeDetail().getCables().length; k++, colorCableIsPair = (colorCableIsPair + 1) % 2)
			{
				// Ligne d'un câble du Tableau
				CableNappe cable = nappe.getNappeDetail().getCables()[k];
				TableRow tableRowCable = new TableRow(Controller);
				TextView textViewType = new NewTextView(Controller);
				textViewType.setText(cable.getTypeCable().Nom);
				textViewType.setPadding(padding5, padding5, padding5, padding5);
				tableRowCable.addView(textViewType);
				TextView textViewOperateur = new NewTextView(Controller);
				textViewOperateur.setText(cable.getOperateur().nom);
				textViewOperateur.setPadding(padding5, padding5, padding5, padding5);
				tableRowCable.addView(textViewOperateur);
				tableRowCable.setBackgroundColor(colorCableIsPair == 0 ? OrangeRed2 : CadetBlue4);
				tableLayoutCable.addView(tableRowCable);
			}
			tableLayoutCable.setStretchAllColumns(true);
			layoutNappe.addView(tableLayoutCable, layoutParams2);

			LayoutFTTableau.addView(layoutNappe, layoutParams);
		}
		// The manage button is added once, after all nappe blocks, and only when a project is
		// open; it opens CableFTForm through GererCablesFT.
		if (database.projet != null)
		{
			LinearLayout linearLayoutButtonFT = new LinearLayout(Controller);
			linearLayoutButtonFT.setGravity(Gravity.RIGHT);
			NewButton buttonGererCablesFT = (NewButton) Controller.getLayoutInflater().inflate(R.layout.new_button, null);
			buttonGererCablesFT.setText("Gérer les câbles");
			buttonGererCablesFT.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					GererCablesFT();
				}
			});
			linearLayoutButtonFT.addView(buttonGererCablesFT);
			LayoutFTTableau.addView(linearLayoutButtonFT, layoutParams);
		}
	}

	/**
	 * Rebuilds one block per nappe at indices 0 to 2, with the same title bar as RefreshFTTableau
	 * but no skip rule, no reservation button and no "A poser" line. Its table lists cable type
	 * and anchoring.
	 */
	public void RefreshEnedisTableau()
	{
		LayoutEnedisTableau.removeAllViews();
		final Database database = Database.getInstance();
		int padding5 = Function.convertDp2Px(5);
		int padding10 = Function.convertDp2Px(10);
		int padding20 = Function.convertDp2Px(20);
		int textSizeXLarge = Function.convertDp2Px(23);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams2.setMargins(0, 0, 0, padding20);
		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		int OrangeRed1 = Controller.getResources().getColor(R.color.bgColor_0);
		int OrangeRed2 = Controller.getResources().getColor(R.color.bgColor_1);
		int CadetBlue4 = Controller.getResources().getColor(R.color.bgColor_2);

		// Tableau des nappes Enedis
		for (int i = 0; i < 3; i++)
		{
			// Unlike the other table, every one of the three nappes is listed, even one with no
			// cables, which then shows only its header row.
			Nappe nappe = database.support.getAeriens()[Position].getNappes()[i];

			LinearLayout layoutNappe = new LinearLayout(Controller);
			layoutNappe.setOrientation(LinearLayout.VERTICAL);

			LinearLayout layoutTitreNappe = new LinearLayout(Controller);
			layoutTitreNappe.setOrientation(LinearLayout.HORIZONTAL);
			layoutTitreNappe.setWeightSum(1);
			layoutTitreNappe.setGravity(Gravity.CENTER_VERTICAL);
			layoutTitreNappe.setPadding(padding10, padding10, padding10, padding10);

			LinearLayout linearLayoutNom = new LinearLayout(Controller);
			TextView textViewNomNappe = new NewTextView(Controller);
			switch (database.support.getSupportType().id)
			{
				case 2:
					textViewNomNappe.setText(nappe.getNappeDetail().getNappeNom().nom);
					break;
				case 3:
				case 4:
					textViewNomNappe.setText(nappe.getNappeDetail().getNappeNom().nomEnedis);
					break;
				case 5:
					textViewNomNappe.setText(nappe.getNappeDetail().getNappeNom().nomBal);
					break;
			}
			textViewNomNappe.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeXLarge);
			textViewNomNappe.setPadding(padding20, 0, 0, 0);
			textViewNomNappe.setGravity(Gravity.CENTER_VERTICAL);
			textViewNomNappe.setTypeface(null, Typeface.BOLD);
			linearLayoutNom.addView(textViewNomNappe, layoutParams3);
			layoutTitreNappe.addView(linearLayoutNom, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			if (database.support.getSupportType().id == 3 || database.support.getSupportType().id == 4 || database.support.getSupportType().id == 5)
			{
				LinearLayout linearLayoutAccrochage = new LinearLayout(Controller);
				linearLayoutAccrochage.setOrientation(LinearLayout.VERTICAL);
				linearLayoutAccrochage.setGravity(Gravity.CENTER_VERTICAL);
				NewTextView textViewAccrochage = new NewTextView(Controller);
				textViewAccrochage.setPadding(padding20, 0, 0, 0);
				textViewAccrochage.setGravity(Gravity.CENTER_VERTICAL);
				textViewAccrochage.setText("Hauteur d'accrochage : " + String.valueOf(nappe.hauteurAccrochage));
				linearLayoutAccrochage.addView(textViewAccrochage, layoutParams3);
				layoutTitreNappe.addView(linearLayoutAccrochage, layoutParams3);
			}

			layoutNappe.addView(layoutTitreNappe, layoutParams);

			TableLayout tableLayoutCable = new TableLayout(Controller);
			// Ligne titre du Tableau
			TableRow tableRowTitre = new TableRow(Controller);
			TextView textViewTitreType = new NewTextView(Controller);
			textViewTitreType.setText("Câble");
			textViewTitreType.setPadding(padding5, padding5, padding5, padding5);
			tableRowTitre.addView(textViewTitreType);
			TextView textViewTitreAncrage = new NewTextView(Controller);
			textViewTitreAncrage.setText("Ancrage");
			textViewTitreAncrage.setPadding(padding5, padding5, padding5, padding5);
			tableRowTitre.addView(textViewTitreAncrage);
			tableRowTitre.setBackgroundColor(OrangeRed1);
			tableLayoutCable.addView(tableRowTitre);

			for (int k = 0, colorPair = 0; k < nappe.getNappeDetail().getCables().length; k++, colorPair = (colorPair + 1) % 2)
			{
				// Ligne d'un câble du Tableau
				CableNappe cable = nappe.getNappeDetail().getCables()[k];
				TableRow tableRowCable = new TableRow(Controller);
				TextView textViewType = new NewTextView(Controller);
				textViewType.setText(cable.getTypeCable().Nom);
				textViewType.setPadding(padding5, padding5, padding5, padding5);
				tableRowCable.addView(textViewType);
				TextView textViewAncrage = new NewTextView(Controller);
				// Anchoring is a property of the nappe, not of the cable, so every row of one
				// nappe shows the same "Oui" or "Non", and "Oui" only when ancrage is 1.
				if (nappe.ancrage == 1)
					textViewAncrage.setText("Oui");
				else
					textViewAncrage.setText("Non");
				textViewAncrage.setPadding(padding5, padding5, padding5, padding5);
				tableRowCable.addView(textViewAncrage);
				tableRowCable.setBackgroundColor(colorPair == 0 ? OrangeRed2 : CadetBlue4);
				tableLayoutCable.addView(tableRowCable);
			}
			tableLayoutCable.setStretchAllColumns(true);
			layoutNappe.addView(tableLayoutCable, layoutParams2);

			LayoutEnedisTableau.addView(layoutNappe, layoutParams);
		}
		if (database.projet != null)
		{
			LinearLayout linearLayoutButtonEnedis = new LinearLayout(Controller);
			linearLayoutButtonEnedis.setGravity(Gravity.RIGHT);
			NewButton buttonGererCablesEnedis = (NewButton) Controller.getLayoutInflater().inflate(R.layout.new_button, null);
			buttonGererCablesEnedis.setText("Gérer les câbles");
			buttonGererCablesEnedis.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					GererCablesEnedis();
				}
			});
			linearLayoutButtonEnedis.addView(buttonGererCablesEnedis);
			LayoutEnedisTableau.addView(linearLayoutButtonEnedis, layoutParams);
		}
	}

	/**
	 * Copies nappe 0's length, road-crossing and sag flags, and the aerien angle into the fields.
	 * It then rebuilds the liaison area, either as a link to the linked support or as a free-text
	 * field.
	 */
	public void RefreshLiaison()
	{
		Database database = Database.getInstance();
		// Nappe 0 stands for the whole aerien, because the length, flag and liaison listeners
		// write the same value into every nappe.
		NappeDetail nappeDetail = database.support.getAeriens()[Position].getNappes()[0].getNappeDetail();
		// A length of 0 empties the field instead of showing 0.0.
		EditLongueur.setText(nappeDetail.Longueur != 0 ? String.valueOf(nappeDetail.Longueur) : "");
		// Angle is kept in the unit used by changeAngle, and shown through Function.degToGrad next
		// to the "Gr." label.
		EditAngle.setText(String.valueOf(Function.degToGrad(database.support.getAeriens()[Position].Angle)));
		// Null for support types other than 3 and 4, where the constructor did not create these
		// boxes.
		if (CheckBoxTraverseeRoute != null)
			CheckBoxTraverseeRoute.setChecked(nappeDetail.TraverseeRoute == 1 ? true : false);
		if (CheckBoxReleveFleches != null)
			CheckBoxReleveFleches.setChecked(nappeDetail.ReleveFleches == 1 ? true : false);
		this.TextLiaison.removeAllViews();
		// When nappe 0 has a linked nappe, only the first one is shown; the label names that
		// aerien and its support, and a tap asks to open that support.
		if (nappeDetail.getNappesLiees().length > 0)
		{
			// The support id is read now into a final local, so the click later opens the support
			// that was linked at refresh time.
			final int idSupport = nappeDetail.getNappesLiees()[0].getAerien().getSupport().id;
			NewTextView textViewLiaison = new NewTextView(Controller);
			textViewLiaison.setTextColor(Color.argb(255, 104, 152, 52));
			textViewLiaison.setText(nappeDetail.getNappesLiees()[0].getAerien().toString(nappeDetail.getNappesLiees()[0].getAerien().getSupport()) + " " + nappeDetail.getNappesLiees()[0].getAerien().getSupport().toString());
			textViewLiaison.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					LoadPageSupport(idSupport);
				}
			});
			TextLiaison.addView(textViewLiaison);
		}
		else
		{
			NewEditText newEditText = (NewEditText) Controller.getLayoutInflater().inflate(R.layout.new_edit_text_margin, null);
			newEditText.setText(nappeDetail.Liaison);
			// Like the length field, it writes on both focus gain and loss and copies the text
			// into the Liaison of every nappe of this aerien.
			newEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View view, boolean hasFocus)
				{
					Database database = Database.getInstance();
					String liaison = ((NewEditText) view).getText().toString();
					Nappe[] nappes = database.support.getAeriens()[Position].getNappes();
					for (int i = 0; i < nappes.length; i++)
						nappes[i].getNappeDetail().Liaison = liaison;
				}
			});
			TextLiaison.addView(newEditText);
		}
	}

	/**
	 * Renumbers this aerien, moves its tab from the old id to the new one, and relabels it.
	 * Position then becomes numero - 1, so all later lookups read getAeriens()[numero - 1]; for
	 * numero 3 that is index 2.
	 */
	public void ChangeNom(int numero)
	{
		Aerien aerien = Database.getInstance().support.getAeriens()[Position];
		int ancienNumero = aerien.Numero;
		aerien.Numero = numero;
		// The tab must be re-keyed before RefreshOngletNom, because that method looks the tab up
		// by the new Numero + 100.
		Support.Onglets.ChangeId(ancienNumero + 100, aerien.Numero + 100);
		RefreshOngletNom();
		Position = numero - 1;
	}

	public void ChangeNom(AerienBalType aerienBalType)
	{
		// An empty type name is ignored, leaving balType and the tab label unchanged.
		if (aerienBalType.nom.equals(""))
			return;
		Aerien aerien = Database.getInstance().support.getAeriens()[Position];
		aerien.balType = aerienBalType.nom;
		RefreshOngletNom();
	}

	public void RefreshOngletNom()
	{
		Database database = Database.getInstance();
		Support.Onglets.ChangeNom(database.support.getAeriens()[Position].Numero + 100, database.support.getAeriens()[Position].toString(database.support));
	}

	/**
	 * Stores the angle on the aerien, shows it through Function.degToGrad, and moves this aerien's
	 * arrow on Support.Rosace. It then lets the support form re-orient its pole. The last Rosace
	 * argument is true only when no linked support fixes the angle.
	 */
	public void changeAngle(int angle)
	{
		Aerien aerien = Database.getInstance().support.getAeriens()[Position];
		aerien.Angle = angle;
		EditAngle.setText(String.valueOf(Function.degToGrad(angle)));
		Support.Rosace.UpdateArrowDegres(Position, angle, aerien.getSupportsLies().size() == 0);
		Support.changePoteauOrientation();
	}

	/**
	 * Applies a new distance as the length of each nappe, but keeps a length the user changed by
	 * hand. Only a length still equal to the previous saved distance is overwritten. Example:
	 * Longueur 12 and LongueurSaved 12 with distance 15 gives 15 and 15. A typed 20 with
	 * LongueurSaved 12 stays 20, and LongueurSaved becomes 15.
	 */
	public void changeDistance(double distance)
	{
		Database database = Database.getInstance();
		for (int i = 0; i < database.support.getAeriens()[Position].getNappes().length; i++)
		{
			NappeDetail nappeDetail = database.support.getAeriens()[Position].getNappes()[i].getNappeDetail();
			// The comparison must come before LongueurSaved is updated; reversing the two steps
			// would compare against the new distance.
			if (nappeDetail.Longueur == nappeDetail.LongueurSaved)
				nappeDetail.Longueur = distance;
			nappeDetail.LongueurSaved = distance;
		}
		RefreshLiaison();
	}

	/**
	 * Asks for confirmation with a warning that unsynchronized changes will be lost. "OUI" loads
	 * the support form page with idSupport as its single argument; "NON" runs nothing.
	 */
	public void LoadPageSupport(int idSupport)
	{
		new ListingView(Support.Controller)
				.addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Support.Controller.loadPage(new Parameter("supports.form.SupportForm", "default", new String[]
						{
							String.valueOf(idSupport)
						}, "", true));
					}
				})
				.addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
					}
				})
				.show("Les modifications non synchronisées de ce support seront perdues ! Voulez-vous continuer ?");
	}

	/**
	 * Opens the automatic recovery dialog, giving it this form so it can reach the aerien and
	 * refresh the views.
	 */
	public void RecuperationAerien()
	{
		new RecuperationFormAerien(this).show("Récupération Automatique");
	}

	/**
	 * After confirmation, replaces this aerien's nappes with six fresh ones that have new random
	 * ids, empty details and zero values. It then rebuilds the tables and liaison row so no view
	 * keeps the discarded nappes.
	 */
	public void ResetAerien()
	{
		new ListingView(Controller)
				.addItem("OUI", android.R.drawable.ic_menu_delete, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Controller.clearFocus();
						// Each Nappe and its NappeDetail share one id, so six ids are drawn, one
						// per slot.
						int nappeTelecomId = SQLiteHelper.getRandomId();
						int nappeTelecomGDId = SQLiteHelper.getRandomId();
						int nappeTelecomPDId = SQLiteHelper.getRandomId();
						int nappeBTId = SQLiteHelper.getRandomId();
						int nappeMTId = SQLiteHelper.getRandomId();
						int nappeHTAId = SQLiteHelper.getRandomId();
						Database database = Database.getInstance();
						database.support.getAeriens()[Position].nappes = new Nappe[6];
						// Slot i receives the NappeNom with id 6 - i, so index 0 gets id 6 and
						// index 3 gets id 3, the id that RefreshFTTableau dims. Every nappe takes
						// the name of the first entry in poteauNappeArmements.
						database.support.getAeriens()[Position].nappes[0] = new Nappe(nappeTelecomId, new NappeDetail(nappeTelecomId, database.getNappeNomById(6), "", 0, 0, 0, 0, 0, 0, ""), 0, 0, 0, database.poteauNappeArmements[0].nom);
						database.support.getAeriens()[Position].nappes[1] = new Nappe(nappeTelecomGDId, new NappeDetail(nappeTelecomGDId, database.getNappeNomById(5), "", 0, 0, 0, 0, 0, 0, ""), 0, 0, 0, database.poteauNappeArmements[0].nom);
						database.support.getAeriens()[Position].nappes[2] = new Nappe(nappeTelecomPDId, new NappeDetail(nappeTelecomPDId, database.getNappeNomById(4), "", 0, 0, 0, 0, 0, 0, ""), 0, 0, 0, database.poteauNappeArmements[0].nom);
						database.support.getAeriens()[Position].nappes[3] = new Nappe(nappeBTId, new NappeDetail(nappeBTId, database.getNappeNomById(3), "", 0, 0, 0, 0, 0, 0, ""), 0, 0, 0, database.poteauNappeArmements[0].nom);
						database.support.getAeriens()[Position].nappes[4] = new Nappe(nappeMTId, new NappeDetail(nappeMTId, database.getNappeNomById(2), "", 0, 0, 0, 0, 0, 0, ""), 0, 0, 0, database.poteauNappeArmements[0].nom);
						database.support.getAeriens()[Position].nappes[5] = new Nappe(nappeHTAId, new NappeDetail(nappeHTAId, database.getNappeNomById(1), "", 0, 0, 0, 0, 0, 0, ""), 0, 0, 0, database.poteauNappeArmements[0].nom);

						// RefreshTableau must come first: RefreshLiaison reads nappe 0, and the
						// tables are sized and filtered from the new array.
						RefreshTableau();
						RefreshLiaison();
					}
				})
				.addItem("NON", android.R.drawable.ic_menu_revert, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
					}
				})
				.show("Etes vous sur de vouloir réinitialiser cet aérien ? ");
	}

	/**
	 * After confirmation, hands the removal to Support.DeleteAerien with the current Position;
	 * this form does not change its own views or tab.
	 */
	public void DeleteAerien()
	{
		new ListingView(Controller)
				.addItem("OUI", android.R.drawable.ic_menu_delete, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Support.DeleteAerien(Position);
					}
				})
				.addItem("NON", android.R.drawable.ic_menu_revert, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
					}
				})
				.show("Etes vous sur de vouloir supprimer cet aérien ? ");
	}

	/**
	 * nappeType is an index into getNappes(); the buttons that call it pass 3 to 5. The dialog
	 * title combines the support, the aerien, the nappe and the project, so database.projet must
	 * be non-null, as it is whenever the "Réserver" button exists.
	 */
	public void ReservationNappe(int nappeType)
	{
		Database database = Database.getInstance();
		Aerien aerien = database.support.getAeriens()[Position];
		Nappe nappe = aerien.getNappes()[nappeType];

		new ReservationForm(this, nappe).show("Réservation : " + database.support.toString() + " > " + aerien.toString(database.support) + " > " + nappe.toString() + " - " + database.projet.toString());
	}

	/**
	 * Opens the cable editor for the nappes 3 to 5 table, giving it this form so it can refresh
	 * the views when done.
	 */
	public void GererCablesFT()
	{
		new CableFTForm(this).show("Gérer les câbles :");
	}

	/**
	 * Opens the cable editor for the nappes 0 to 2 table, giving it this form so it can refresh
	 * the views when done.
	 */
	public void GererCablesEnedis()
	{
		new CableEnedisForm(this).show("Gérer les câbles :");
	}
}
