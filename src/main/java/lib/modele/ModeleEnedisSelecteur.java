/*
 * Builds a dialog that lets the user pick a pole model through five cascading spinners (hauteur,
 * nature, classe, effort nominal, modèle), then writes the choice back to the current support. The
 * constructor reads the database's pole models of one type and merges them into a tree of the
 * nested Modele* classes, matching names without regard to case. It then wires each spinner's
 * selection to refill the next level from the chosen node. Spinner positions index straight into
 * the tree arrays, so each adapter must be built from exactly the array it indexes. show must run
 * before dismiss, and onFinish stores the picked model as either the current or the replacement
 * pole model.
 */
package lib.modele;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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

public class ModeleEnedisSelecteur
{
	/**
	 * Values for ModeleSelection: MODELE_ACTUEL writes to the support's current pole model, and
	 * any other value, MODELE_REMPLACEMENT included, writes to the replacement one.
	 */
	public static final int MODELE_ACTUEL = 1;
	public static final int MODELE_REMPLACEMENT = 2;
	public SupportFormActivity Support;
	public ControllerActivity Controller;

	/**
	 * Root of the selection tree. Index 0 is a "---" placeholder whose nature, classe and effort
	 * levels are placeholders too, ending in an empty modèle list, so picking it never enables
	 * Valider.
	 */
	public ModeleHauteur[] ModeleHauteur = new ModeleHauteur[]{ new ModeleHauteur("---", new ModeleNature[]{}) };
	public LinearLayout Form;
	public NewSpinner SpinnerHauteur, SpinnerNature, SpinnerClasse, SpinnerEffortNominal, SpinnerModele;
	public int ModeleSelection = 0;
	/**
	 * Holds the Valider button; ResetSpinnerModele hides it and setBoutonValider shows it again.
	 */
	public LinearLayout ButtonValider;
	public NewTextView FieldDestination;
	public Dialog Dialog;

	/**
	 * Builds the tree and the form without displaying anything; call show afterwards.
	 * fieldDestination receives the chosen model's name on Valider.
	 */
	public ModeleEnedisSelecteur(SupportFormActivity support, final NewTextView fieldDestination, int modeleSelection)
	{
		Database database = Database.getInstance();
		// 20 dp converted to pixels, used for the form padding and the first label's left padding.
		int pad = Function.convertDp2Px(20);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// With the button row's weight sum of 1, a weight of 0.5 each splits the width evenly
		// between Retour and Valider.
		LinearLayout.LayoutParams layoutButtonParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);

		Support = support;
		Controller = Support.Controller;

		FieldDestination = fieldDestination;
		ModeleSelection = modeleSelection;

		Form = new LinearLayout(Controller);
		Form.setOrientation(LinearLayout.VERTICAL);
		Form.setPadding(pad, pad, pad, pad);


		// Only models whose type equals the name of the second entry of poteauModeleTypes are
		// offered.
		for (int i = 0; i < database.poteauModeles.length; i ++)
		{
			PoteauModele poteauModele = database.poteauModeles[i];

			if (poteauModele.type.equals(database.poteauModeleTypes[1].nom))
			{
				// Each model becomes a one-branch chain through all five levels, which
				// AddModeleHauteur merges into the tree. Height and effort nominal are turned into
				// text, so equal values match by name. Example: rows 12/B/A/400/X and 12/B/A/400/Y
				// end up as one path under hauteur "12", whose effort "400" lists both X and Y.
				ModeleHauteur modeleHauteur = new ModeleHauteur(String.valueOf(poteauModele.hauteur), new ModeleNature[]{
					new ModeleNature(poteauModele.nature, new ModeleClasse[]{
						new ModeleClasse(poteauModele.classe, new ModeleEffortNominal[]{
							new ModeleEffortNominal(String.valueOf(poteauModele.effortNominal), new ModeleModele[]{
								new ModeleModele(poteauModele.id, poteauModele.modele)
							})
						})
					})
				});
				AddModeleHauteur(modeleHauteur);
			}
		}


		LinearLayout spinnerFormLayout = new LinearLayout(Controller);
		spinnerFormLayout.setOrientation(LinearLayout.HORIZONTAL);
		spinnerFormLayout.setGravity(Gravity.CENTER_VERTICAL);

		NewTextView textLabelHauteur = new NewTextView(Controller);
		textLabelHauteur.setText("Hauteur :");
		textLabelHauteur.setPadding(pad, 0, 0, 0);
		textLabelHauteur.setGravity(Gravity.CENTER_VERTICAL);
		spinnerFormLayout.addView(textLabelHauteur);
		// Every spinner is inflated from the same layout with no parent, so it can be added to
		// this row.
		SpinnerHauteur = (NewSpinner) Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
		spinnerFormLayout.addView(SpinnerHauteur);

		NewTextView textLabelNature = new NewTextView(Controller);
		textLabelNature.setText("Nature :");
		textLabelNature.setGravity(Gravity.CENTER_VERTICAL);
		spinnerFormLayout.addView(textLabelNature);
		SpinnerNature = (NewSpinner) Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
		spinnerFormLayout.addView(SpinnerNature);

		NewTextView textLabelClasse = new NewTextView(Controller);
		textLabelClasse.setText("Classe :");
		textLabelClasse.setGravity(Gravity.CENTER_VERTICAL);
		spinnerFormLayout.addView(textLabelClasse);
		SpinnerClasse = (NewSpinner) Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
		spinnerFormLayout.addView(SpinnerClasse);

		NewTextView textLabelEffortNominal = new NewTextView(Controller);
		textLabelEffortNominal.setText("Effort Nominal :");
		textLabelEffortNominal.setGravity(Gravity.CENTER_VERTICAL);
		spinnerFormLayout.addView(textLabelEffortNominal);
		SpinnerEffortNominal = (NewSpinner) Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
		spinnerFormLayout.addView(SpinnerEffortNominal);

		NewTextView textLabelModele = new NewTextView(Controller);
		textLabelModele.setText("Modèle :");
		textLabelModele.setGravity(Gravity.CENTER_VERTICAL);
		spinnerFormLayout.addView(textLabelModele);
		SpinnerModele = (NewSpinner) Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
		spinnerFormLayout.addView(SpinnerModele);

		Form.addView(spinnerFormLayout, layoutParam);

		LinearLayout buttonFormLayout = new LinearLayout(Controller);
		buttonFormLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonFormLayout.setPadding(0, pad, 0, 0);
		buttonFormLayout.setWeightSum(1);

			LinearLayout buttonRetourLayout = new LinearLayout(Controller);
			buttonRetourLayout.setOrientation(LinearLayout.HORIZONTAL);
			buttonRetourLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			buttonRetourLayout.setPadding(0, 0, 0, 0);
			NewButton buttonRetour = (NewButton) Controller.getLayoutInflater().inflate(R.layout.new_button, null);
			buttonRetour.setText("Retour");
			buttonRetour.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Closes the dialog without touching the support.
					dismiss();
				}
			});
			buttonRetourLayout.addView(buttonRetour);
			buttonFormLayout.addView(buttonRetourLayout, layoutButtonParam);

			ButtonValider = new LinearLayout(Controller);
			ButtonValider.setOrientation(LinearLayout.HORIZONTAL);
			ButtonValider.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			ButtonValider.setPadding(0, 0, 0, 0);
			NewButton buttonValider = (NewButton) Controller.getLayoutInflater().inflate(R.layout.new_button, null);
			buttonValider.setText("Valider");
			buttonValider.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Reachable only while ButtonValider is visible, which means a modèle is
					// selected.
					onFinish();
				}
			});
			ButtonValider.addView(buttonValider);
			buttonFormLayout.addView(ButtonValider, layoutButtonParam);

		Form.addView(buttonFormLayout, layoutParam);




		// Mise en place des dépendances des spinners
		ArrayAdapter adapterHauteur = new ArrayAdapter(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, ModeleHauteur);
		SpinnerHauteur.setAdapter(adapterHauteur);

		// The lower spinners start empty; ResetSpinnerModele also hides Valider until a modèle is
		// picked.
		ResetSpinnerNature();
		ResetSpinnerClasse();
		ResetSpinnerEffortNominal();
		ResetSpinnerModele();

		// Each selection listener refills the next spinner from the chosen node, so a change
		// higher up replaces everything beneath it.
		SpinnerHauteur.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
			{
				setSpinnerNature();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{

			}
		});

		SpinnerNature.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
			{
				setSpinnerClasse();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{

			}
		});

		SpinnerClasse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
			{
				setSpinnerEffortNominal();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{

			}
		});

		SpinnerEffortNominal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
			{
				setSpinnerModele();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{

			}
		});

		SpinnerModele.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
			{
				setBoutonValider();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{

			}
		});
	}

	/**
	 * Clears classe, effort and modèle first, so positions left over from the previous height are
	 * not used against the new one. It then fills nature from the selected height.
	 */
	public void setSpinnerNature()
	{
		ResetSpinnerClasse();
		ResetSpinnerEffortNominal();
		ResetSpinnerModele();

		ArrayAdapter adapterNature = new ArrayAdapter(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, ModeleHauteur[SpinnerHauteur.getSelectedItemPosition()].Nature);
		SpinnerNature.setAdapter(adapterNature);
	}

	/**
	 * Clears the levels below, then lists the classes of the selected height and nature.
	 */
	public void setSpinnerClasse()
	{
		ResetSpinnerEffortNominal();
		ResetSpinnerModele();

		ArrayAdapter adapterClasse = new ArrayAdapter(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, ModeleHauteur[SpinnerHauteur.getSelectedItemPosition()].Nature[SpinnerNature.getSelectedItemPosition()].Classe);
		SpinnerClasse.setAdapter(adapterClasse);
	}

	/**
	 * Clears the modèle spinner (hiding Valider), then lists the efforts of the selected classe.
	 */
	public void setSpinnerEffortNominal()
	{
		ResetSpinnerModele();

		ArrayAdapter adapterEffortNominal = new ArrayAdapter(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, ModeleHauteur[SpinnerHauteur.getSelectedItemPosition()].Nature[SpinnerNature.getSelectedItemPosition()].Classe[SpinnerClasse.getSelectedItemPosition()].EffortNominal);
		SpinnerEffortNominal.setAdapter(adapterEffortNominal);
	}

	/**
	 * The length check is needed because effort nodes can hold no modèle, as the "---" placeholder
	 * chain does. An empty list resets the spinner and keeps Valider hidden rather than offering
	 * nothing to pick.
	 */
	public void setSpinnerModele()
	{
			if(ModeleHauteur[SpinnerHauteur.getSelectedItemPosition()].Nature[SpinnerNature.getSelectedItemPosition()].Classe[SpinnerClasse.getSelectedItemPosition()].EffortNominal[SpinnerEffortNominal.getSelectedItemPosition()].Modele.length == 0)
			{
				ResetSpinnerModele();
			}
			else
			{
				ArrayAdapter adapterModele = new ArrayAdapter(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, ModeleHauteur[SpinnerHauteur.getSelectedItemPosition()].Nature[SpinnerNature.getSelectedItemPosition()].Classe[SpinnerClasse.getSelectedItemPosition()].EffortNominal[SpinnerEffortNominal.getSelectedItemPosition()].Modele);
				SpinnerModele.setAdapter(adapterModele);
			}
	}

	/**
	 * Called on modèle selection; this is the only place Valider becomes visible.
	 */
	public void setBoutonValider()
	{
		ButtonValider.setVisibility(View.VISIBLE);
	}

	/**
	 * Walks the five spinner positions down the tree to the selected ModeleModele and fetches the
	 * full PoteauModele by its Id. It relies on every spinner having a selection, which holds once
	 * Valider is visible.
	 */
	public void onFinish()
	{
		Database database = Database.getInstance();
		PoteauModele poteauModele = database.getPoteauModeleById(ModeleHauteur[SpinnerHauteur.getSelectedItemPosition()].Nature[SpinnerNature.getSelectedItemPosition()].Classe[SpinnerClasse.getSelectedItemPosition()].EffortNominal[SpinnerEffortNominal.getSelectedItemPosition()].Modele[SpinnerModele.getSelectedItemPosition()].Id);

		if (ModeleSelection == MODELE_ACTUEL)
		{
			// Changing the current model means rechecking collisions on every masque form and
			// redrawing the rosace background before the field is updated.
			database.support.poteauModele = poteauModele;

			for (int i = 0; i < Support.MasqueForm.length; i++)
			{
				Support.MasqueForm[i].MasqueGraphique.checkAllColision();
			}
			Support.Rosace.refreshBackground();
			// the new background's pole icon is turned to the orientation again
			Support.Rosace.RefreshAnglePoteau();

			FieldDestination.setText(database.support.getPoteauModele().modele);
		}
		else
		{
			// For the replacement model only the stored value and the field change; no graphics
			// are refreshed.
			database.support.poteauRtModele = poteauModele;

			FieldDestination.setText(database.support.getPoteauRtModele().modele);
		}

		dismiss();
	}

	/**
	 * An adapter over an empty array clears a spinner. The set methods call the Reset methods for
	 * every level below the one they fill.
	 */
	public void ResetSpinnerNature()
	{
		ArrayAdapter adapterNature = new ArrayAdapter(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, new ModeleNature[]{  });
		SpinnerNature.setAdapter(adapterNature);
	}

	public void ResetSpinnerClasse()
	{
		ArrayAdapter adapterClasse = new ArrayAdapter(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, new ModeleClasse[]{  });
		SpinnerClasse.setAdapter(adapterClasse);
	}

	public void ResetSpinnerEffortNominal()
	{
		ArrayAdapter adapterEffortNominal = new ArrayAdapter(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, new ModeleEffortNominal[]{  });
		SpinnerEffortNominal.setAdapter(adapterEffortNominal);
	}

	/**
	 * Hiding Valider here ties its visibility to the modèle spinner: any reset at or above this
	 * level hides it.
	 */
	public void ResetSpinnerModele()
	{
		ButtonValider.setVisibility(View.GONE);

		ArrayAdapter adapterModele = new ArrayAdapter(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, new ModeleModele[]{  });
		SpinnerModele.setAdapter(adapterModele);
	}

	/**
	 * Merges by name, ignoring case. A matching height takes in the incoming natures, which in
	 * turn merge their classes, efforts and modèles. Otherwise the height is appended by copying
	 * into an array one longer. Because appending happens only when there is no match, names stay
	 * unique at this level.
	 */
	public void AddModeleHauteur(ModeleHauteur ajout)
	{
		boolean exist = false;

		for (int i = 0; i < ModeleHauteur.length; i ++)
		{
			if (ModeleHauteur[i].Nom.equalsIgnoreCase(ajout.Nom))
			{
				ModeleHauteur[i].AddArrayNature(ajout.Nature);
				exist = true;
			}
		}

		if (exist) return;

		ModeleHauteur[] NewArray = new ModeleHauteur[ModeleHauteur.length + 1];
		for (int i = 0; i < ModeleHauteur.length; i++) NewArray[i] = ModeleHauteur[i];
		NewArray[ModeleHauteur.length] = ajout;
		ModeleHauteur = NewArray;
	}


	/**
	 * Wraps Form under a title in a scroll view inside a full-width dialog. Call it once per
	 * instance: Form is added to a new layout each time, and Android rejects adding a view that
	 * already has a parent.
	 */
	public ModeleEnedisSelecteur show(String title)
	{
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int pad = Function.convertDp2Px(20);

		NewTextView titleTextView = new NewTextView(Support.Controller);
		titleTextView.setText(title);
		titleTextView.setTextColor(Support.Controller.getResources().getColor(R.color.white));
		titleTextView.setBackgroundResource(R.drawable.title_background);
		titleTextView.setPadding(pad, pad, pad, pad);

		LinearLayout layout = new LinearLayout(Support.Controller);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		layout.addView(titleTextView, layoutParam);
		layout.addView(Form, layoutParam);

		ScrollView scrollView = new ScrollView(Support.Controller);
		scrollView.setBackgroundColor(Support.Controller.getResources().getColor(R.color.bgColor));
		scrollView.addView(layout, layoutParam);

		Dialog = new Dialog(Support.Controller);
		// No window title, since titleTextView draws the title.
		Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Dialog.setContentView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		// Copies the window's current attributes so that only the size changes: full width, with
		// height following the content.
		wmlp.copyFrom(Dialog.getWindow().getAttributes());
		wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT ;
		wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT ;
		Dialog.getWindow().setAttributes(wmlp);

		// Keeps the soft keyboard hidden; the dialog holds only spinners and buttons.
		Dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Dialog.show();

		return this;
	}

	/**
	 * Requires show to have run first, since Dialog is created only there.
	 */
	public ModeleEnedisSelecteur dismiss()
	{
		Dialog.dismiss();
		return this;
	}

	/**
	 * Height node. Field initializers run before the constructor body, so Nature already holds its
	 * "---" placeholder when the given natures are added.
	 */
	public class ModeleHauteur
	{
		public String Nom;
		public ModeleNature[] Nature = new ModeleNature[]{ new ModeleNature("---", new ModeleClasse[]{ }) };

		public ModeleHauteur( String nom, ModeleNature[] nature )
		{
			Nom = nom;
			AddArrayNature(nature);
		}

		public void AddArrayNature( ModeleNature[] ajout )
		{
			for (int i = 0; i < ajout.length; i ++) AddNature(ajout[i]);
		}

		/**
		 * Same merge as AddModeleHauteur, one level down. A matching nature takes in the incoming
		 * classes; otherwise the nature is appended. Incoming "---" placeholders match the
		 * existing ones and merge into them instead of piling up.
		 */
		public void AddNature( ModeleNature ajout )
		{
			boolean exist = false;

			for (int i = 0; i < Nature.length; i++)
			{
				if (Nature[i].Nom.equalsIgnoreCase(ajout.Nom))
				{
					Nature[i].AddArrayClasse(ajout.Classe);
					exist = true;
				}
			}

			if (exist) return;

			ModeleNature[] NewArray = new ModeleNature[Nature.length + 1];
			for (int i = 0; i < Nature.length; i++) NewArray[i] = Nature[i];
			NewArray[Nature.length] = ajout;
			Nature = NewArray;
		}

		/**
		 * Label shown by the spinner adapter.
		 */
		public String toString()
		{
			return Nom;
		}
	}

	/**
	 * Nature node with a "---" classe placeholder at index 0.
	 */
	public class ModeleNature
	{
		public String Nom;
		public ModeleClasse[] Classe = new ModeleClasse[]{ new ModeleClasse("---", new ModeleEffortNominal[]{  }) };

		public ModeleNature( String nom, ModeleClasse[] classe )
		{
			Nom = nom;
			AddArrayClasse(classe);
		}

		public void AddArrayClasse( ModeleClasse[] ajout )
		{
			for (int i = 0; i < ajout.length; i ++) AddClasse(ajout[i]);
		}

		/**
		 * A matching classe takes in the incoming efforts; otherwise the classe is appended at the
		 * end.
		 */
		public void AddClasse( ModeleClasse ajout )
		{
			boolean exist = false;

			for (int i = 0; i < Classe.length; i++)
			{
				if (Classe[i].Nom.equalsIgnoreCase(ajout.Nom))
				{
					Classe[i].AddArrayEffortNominal(ajout.EffortNominal);
					exist = true;
				}
			}

			if (exist) return;

			ModeleClasse[] NewArray = new ModeleClasse[Classe.length + 1];
			for (int i = 0; i < Classe.length; i++) NewArray[i] = Classe[i];
			NewArray[Classe.length] = ajout;
			Classe = NewArray;
		}

		public String toString()
		{
			return Nom;
		}
	}

	/**
	 * Classe node. Its "---" effort placeholder holds no modèles, which is why setSpinnerModele
	 * checks for an empty list.
	 */
	public class ModeleClasse
	{
		public String Nom;
		public ModeleEffortNominal[] EffortNominal = new ModeleEffortNominal[]{ new ModeleEffortNominal("---", new ModeleModele[]{ }) };

		public ModeleClasse( String classe, ModeleEffortNominal[] effortNominal )
		{
			Nom = classe;
			AddArrayEffortNominal(effortNominal);
		}

		public void AddArrayEffortNominal( ModeleEffortNominal[] ajout )
		{
			for (int i = 0; i < ajout.length; i ++) AddEffortNominal(ajout[i]);
		}

		/**
		 * A matching effort takes in the incoming modèles; otherwise the effort is appended at the
		 * end.
		 */
		public void AddEffortNominal( ModeleEffortNominal ajout )
		{
			boolean exist = false;

			for (int i = 0; i < EffortNominal.length; i++)
			{
				if (EffortNominal[i].Nom.equalsIgnoreCase(ajout.Nom))
				{
					EffortNominal[i].AddArrayModele(ajout.Modele);
					exist = true;
				}
			}

			if (exist) return;

			ModeleEffortNominal[] NewArray = new ModeleEffortNominal[EffortNominal.length + 1];
			for (int i = 0; i < EffortNominal.length; i++) NewArray[i] = EffortNominal[i];
			NewArray[EffortNominal.length] = ajout;
			EffortNominal = NewArray;
		}

		public String toString()
		{
			return Nom;
		}
	}

	/**
	 * Effort node. Unlike the levels above, it starts with no placeholder, so its Modele list can
	 * be empty.
	 */
	public class ModeleEffortNominal
	{
		public String Nom;
		public ModeleModele[] Modele = new ModeleModele[]{  };

		public ModeleEffortNominal( String effortNominal, ModeleModele[] modele )
		{
			Nom = effortNominal;
			AddArrayModele(modele);
		}

		public void AddArrayModele( ModeleModele[] ajout )
		{
			for (int i = 0; i < ajout.length; i ++) AddModele(ajout[i]);
		}

		/**
		 * A modèle whose name already exists is dropped, and the first one's Id is kept. For
		 * example, two rows both named X under the same effort yield a single entry pointing at
		 * the first row.
		 */
		public void AddModele( ModeleModele ajout )
		{
			boolean exist = false;

			for (int i = 0; i < Modele.length; i++)
			{
				if (Modele[i].Nom.equalsIgnoreCase(ajout.Nom))
				{
					exist = true;
				}
			}

			if (exist) return;

			ModeleModele[] NewArray = new ModeleModele[Modele.length + 1];
			for (int i = 0; i < Modele.length; i++) NewArray[i] = Modele[i];
			NewArray[Modele.length] = ajout;
			Modele = NewArray;
		}

		public String toString()
		{
			return Nom;
		}
	}

	/**
	 * Leaf carrying the database Id that onFinish uses to fetch the PoteauModele.
	 */
	public class ModeleModele
	{
		public int Id;
		public String Nom;

		public ModeleModele( int id, String modele )
		{
			Id = id;
			Nom = modele;
		}

		public String toString()
		{
			return Nom;
		}
	}
}
