/*
 * Builds a full-screen dialog that edits one alvéole of a masque grid, or creates one at a grid
 * corner, and writes the form back to the data only on Valider. build lays out every widget once
 * from the alvéole's detail. ajouterLigneCable and ajouterLigneTube add rows that the Cables and
 * Tubes lists keep in screen order, and each delete button removes a row from both view and list.
 * enregistrer checks every row before touching anything, then rebuilds the detail's cables and
 * tubes from those lists and makes MasqueGraphique add or redraw the alvéole. show must follow
 * construction to display the Layout that build filled.
 */
package lib.masque;

import android.app.Dialog;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import java.util.ArrayList;

import lib.database.Alveole;
import lib.database.AlveoleDetail;
import lib.database.CableAlveole;
import lib.database.CableTube;
import lib.database.Database;
import lib.database.Diametre;
import lib.database.Operateur;
import lib.database.Tube;
import lib.database.TypeCable;
import lib.database.sqlite.SQLiteHelper;
import lib.form.ListingView;
import lib.form.NewButton;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewSpinner;
import lib.form.NewTextView;
import lib.reservation.ReservationForm;

import utils.Function;

/**
 * The alvéole editor: diameter, aiguille, link text and length, the cables laid in the alvéole
 * and its tubes (diameter, souple, aiguille, cables). Nothing changes until Valider. For an
 * existing alvéole it also deletes it and opens the reservation of the alvéole or of a tube; for
 * a new one, Valider places it in the grid at (X, Y).
 */
public class AlveoleForm {
    /**
     * Comes from the masque's support; it inflates every widget and shows the error dialogs.
     */
    public ControllerActivity Controller;
    /**
     * The grid that the alvéole belongs to; it receives addAlveole, removeAlveole and refreshAll.
     */
    public MasqueGraphique MasqueGraphique;
    /// Null for a new alvéole
    public AlveoleGraphique AlveoleGraphique;
    /**
     * Null for a new alvéole until enregistrer creates one; after that, a second save edits that
     * same object.
     */
    public Alveole Alveole;
    /// Top-left corner of a new alvéole, in units
    public int X, Y;

    /**
     * Null until show runs, which is why dismiss checks it.
     */
    public Dialog Dialog;
    public LinearLayout Layout;
    /**
     * Position 0 is a blank entry, so position p stands for database.diametres[p - 1].
     */
    public NewSpinner SpinnerDiametre;
    public NewCheckBox CheckBoxAiguille;
    /// Null when the alvéole is linked to another masque
    public NewEditText EditLiaison;
    /**
     * Free text; enregistrer accepts a comma as the decimal mark and treats an empty field as 0.
     */
    public NewEditText EditLongueur;
    public LinearLayout LayoutCables;
    public LinearLayout LayoutTubes;
    /**
     * Mirrors the rows of LayoutCables in order; enregistrer builds the cable array from this
     * list, not from the views.
     */
    public ArrayList<LigneCable> Cables = new ArrayList<>();
    public ArrayList<LigneTube> Tubes = new ArrayList<>();

    /// One cable row; Id is the cable's id, or a temporary one for a new cable
    public static class LigneCable {
        /**
         * Kept from the existing cable so the rebuilt CableAlveole keeps its id; a new row gets
         * SQLiteHelper.getRandomId.
         */
        public int Id;
        public LinearLayout Ligne;
        public NewEditText Diametre;
        public NewSpinner Type;
        /**
         * Read through getOperateurSelected, where null means that no operateur is chosen.
         */
        public NewSpinner Operateur;
        /**
         * Checked is stored as 1, unchecked as 0.
         */
        public NewCheckBox Ao;
    }

    /// One tube block; Tube is null until a new tube is validated
    public static class LigneTube {
        /**
         * An existing Tube object is updated in place by enregistrer, so whatever refers to it
         * stays attached.
         */
        public Tube Tube;
        public LinearLayout Bloc;
        public NewSpinner Diametre;
        public NewCheckBox Souple;
        public NewCheckBox Aiguille;
        public LinearLayout LayoutCables;
        /**
         * This tube's own cable rows, kept apart from the alvéole's Cables list.
         */
        public ArrayList<LigneCable> Cables = new ArrayList<>();
    }

    /**
     * Edits an alvéole already in the grid.
     */
    public AlveoleForm(AlveoleGraphique alveoleGraphique) {
        // For an existing alvéole the graphic supplies both the grid and the data, and build fills
        // the fields from its detail.
        this.AlveoleGraphique = alveoleGraphique;
        this.MasqueGraphique = alveoleGraphique.MasqueGraphique;
        this.Alveole = alveoleGraphique.getAlveole();
        this.Controller = this.MasqueGraphique.MasqueForm.Support.Controller;
        // build needs Controller and Alveole set first, since it inflates with the one and reads
        // the other's detail.
        build();
    }

    /**
     * A new alvéole whose frame starts at (x, y), in units.
     */
    public AlveoleForm(MasqueGraphique masqueGraphique, int x, int y) {
        // Alveole stays null here, so build leaves the fields empty and adds neither the
        // reservation nor the delete button.
        this.MasqueGraphique = masqueGraphique;
        this.X = x;
        this.Y = y;
        this.Controller = masqueGraphique.MasqueForm.Support.Controller;
        build();
    }

    private void build() {
        Database database = Database.getInstance();
        int padding = Function.convertDp2Px(30);
        // detail is null for a new alvéole; every field then falls back to empty or unchecked.
        AlveoleDetail detail = this.Alveole != null ? this.Alveole.getAlveoleDetail() : null;

        this.Layout = new LinearLayout(this.Controller);
        this.Layout.setOrientation(LinearLayout.VERTICAL);
        this.Layout.setPadding(padding, padding, padding, padding);

        // Diamètre, aiguille
        LinearLayout ligne = newLigne();
        ligne.addView(newLabel("Diamètre * :"));
        this.SpinnerDiametre = (NewSpinner) this.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
        // One extra slot for the blank entry: with 3 database diameters the spinner has 4 entries,
        // and position 2 means diametres[1].
        Diametre[] diametres = new Diametre[database.diametres.length + 1];
        diametres[0] = new Diametre(-1, "", 0);
        System.arraycopy(database.diametres, 0, diametres, 1, database.diametres.length);
        this.SpinnerDiametre.setAdapter(new ArrayAdapter<Diametre>(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, diametres));
        if (detail != null) {
            // Chooses the entry by id, so the blank at position 0 does not shift the match.
            this.SpinnerDiametre.setSelectionByIdDiametre(this.Controller, detail.getDiametre().id);
        }
        ligne.addView(this.SpinnerDiametre);
        ligne.addView(newLabel("Aiguille :"));
        this.CheckBoxAiguille = (NewCheckBox) this.Controller.getLayoutInflater().inflate(R.layout.new_checkbox_margin, null);
        // Aiguille is stored as 1 for checked; any other value leaves the box unchecked.
        this.CheckBoxAiguille.setChecked(detail != null && detail.Aiguille == 1);
        ligne.addView(this.CheckBoxAiguille);
        this.Layout.addView(ligne);

        // Liaison, longueur
        ligne = newLigne();
        // For a linked alvéole the first linked one's masque and support appear as a plain label;
        // EditLiaison stays null, so enregistrer leaves Liaison as it was.
        if (detail != null && detail.getAveolesLiees().length > 0) {
            Alveole liee = detail.getAveolesLiees()[0];
            ligne.addView(newLabel("Liaison : " + liee.getMasque().toString(liee.getMasque().getSupport()) + " " + liee.getMasque().getSupport().toString()));
        } else {
            ligne.addView(newLabel("Liaison :"));
            this.EditLiaison = (NewEditText) this.Controller.getLayoutInflater().inflate(R.layout.new_edit_text_margin, null);
            this.EditLiaison.setText(detail != null ? detail.Liaison : "");
            this.EditLiaison.setWidth(Function.convertDp2Px(200));
            ligne.addView(this.EditLiaison);
        }
        ligne.addView(newLabel("Longueur (m) :"));
        this.EditLongueur = (NewEditText) this.Controller.getLayoutInflater().inflate(R.layout.new_edit_text_margin, null);
        this.EditLongueur.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        this.EditLongueur.setWidth(Function.convertDp2Px(75));
        // The stored double is shown as it is, so an existing length of 0 displays "0" rather than
        // an empty field.
        this.EditLongueur.setText(detail != null ? String.valueOf(detail.Longueur) : "");
        ligne.addView(this.EditLongueur);
        this.Layout.addView(ligne);

        // Câbles de l'alvéole
        this.Layout.addView(newTitre("Câbles dans l'alvéole"));
        this.LayoutCables = new LinearLayout(this.Controller);
        this.LayoutCables.setOrientation(LinearLayout.VERTICAL);
        this.Layout.addView(this.LayoutCables);
        if (detail != null) {
            for (CableAlveole cable : detail.getCables()) {
                // Existing cables keep their ids and values; spinners whose type or operateur is
                // null stay on their first entry.
                ajouterLigneCable(this.LayoutCables, this.Cables, cable.id, cable.diametre, cable.getTypeCable(), cable.a0, cable.getOperateur());
            }
        }
        NewButton buttonCable = newButton("Ajouter un câble");
        buttonCable.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new row has a random id, a diameter of 0 (shown empty) and no type or
                // operateur, so verifierCable rejects it until it is filled in.
                ajouterLigneCable(LayoutCables, Cables, SQLiteHelper.getRandomId(), 0, null, 0, null);
            }
        });
        this.Layout.addView(buttonCable);

        // Tubes
        this.Layout.addView(newTitre("Tubes"));
        this.LayoutTubes = new LinearLayout(this.Controller);
        this.LayoutTubes.setOrientation(LinearLayout.VERTICAL);
        this.Layout.addView(this.LayoutTubes);
        if (detail != null) {
            for (Tube tube : detail.getTubes()) {
                ajouterLigneTube(tube);
            }
        }
        NewButton buttonTube = newButton("Ajouter un tube");
        buttonTube.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ajouterLigneTube(null);
            }
        });
        this.Layout.addView(buttonTube);

        // Boutons : Retour à gauche, actions à droite
        LinearLayout boutons = new LinearLayout(this.Controller);
        boutons.setOrientation(LinearLayout.HORIZONTAL);
        boutons.setPadding(0, Function.convertDp2Px(20), 0, 0);
        boutons.setWeightSum(1);
        // Each half takes weight .5 of a weight sum of 1, so Retour sits on the left half and the
        // actions on the right half.
        LinearLayout.LayoutParams demi = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, .5f);

        LinearLayout gauche = new LinearLayout(this.Controller);
        gauche.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        NewButton buttonRetour = newButton("Retour");
        buttonRetour.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        gauche.addView(buttonRetour);
        boutons.addView(gauche, demi);

        LinearLayout droite = new LinearLayout(this.Controller);
        droite.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // Reserving and deleting need a stored alvéole; reserving also needs an open projet, since
        // reserver puts database.projet in the title.
        if (this.Alveole != null) {
            if (database.projet != null) {
                NewButton buttonReserver = newButton("Réserver l'alvéole");
                buttonReserver.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        reserver(null);
                    }
                });
                droite.addView(buttonReserver);
            }
            NewButton buttonSupprimer = newButton("Supprimer l'alvéole");
            buttonSupprimer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    supprimer();
                }
            });
            droite.addView(buttonSupprimer);
        }
        NewButton buttonValider = newButton("Valider");
        buttonValider.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog closes only on success; after an error it stays open with everything
                // entered.
                if (enregistrer()) {
                    dismiss();
                }
            }
        });
        droite.addView(buttonValider);
        boutons.addView(droite, demi);

        this.Layout.addView(boutons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private LinearLayout newLigne() {
        LinearLayout ligne = new LinearLayout(this.Controller);
        ligne.setOrientation(LinearLayout.HORIZONTAL);
        ligne.setGravity(Gravity.CENTER_VERTICAL);
        return ligne;
    }

    private NewTextView newLabel(String texte) {
        NewTextView label = new NewTextView(this.Controller);
        label.setText(texte);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setPadding(Function.convertDp2Px(10), 0, Function.convertDp2Px(5), 0);
        return label;
    }

    private NewTextView newTitre(String texte) {
        NewTextView titre = new NewTextView(this.Controller);
        titre.setText(texte);
        titre.setTypeface(null, Typeface.BOLD);
        titre.setPadding(0, Function.convertDp2Px(20), 0, Function.convertDp2Px(5));
        return titre;
    }

    private NewButton newButton(String texte) {
        NewButton button = (NewButton) this.Controller.getLayoutInflater().inflate(R.layout.new_button_margin, null);
        button.setText(texte);
        return button;
    }

    /**
     * Adds a cable row to a list; type and operateur null leave the spinners on their first entry.
     */
    private void ajouterLigneCable(final LinearLayout layout, final ArrayList<LigneCable> lignes, int id, int diametre, TypeCable type, int ao, Operateur operateur) {
        final LigneCable ligne = new LigneCable();
        ligne.Id = id;
        ligne.Ligne = newLigne();

        ligne.Ligne.addView(newLabel("Câble - Diamètre (mm) * :"));
        ligne.Diametre = (NewEditText) this.Controller.getLayoutInflater().inflate(R.layout.new_edit_text_margin, null);
        ligne.Diametre.setInputType(InputType.TYPE_CLASS_NUMBER);
        ligne.Diametre.setWidth(Function.convertDp2Px(60));
        // A diameter of 0 or less shows as empty, so verifierCable demands a value.
        ligne.Diametre.setText(diametre > 0 ? String.valueOf(diametre) : "");
        ligne.Ligne.addView(ligne.Diametre);

        ligne.Ligne.addView(newLabel("Type * :"));
        ligne.Type = (NewSpinner) this.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
        ligne.Type.setTypeCableAdapter(this.Controller);
        if (type != null) {
            ligne.Type.setSelectionByIdTypeCable(this.Controller, type.id);
        }
        ligne.Ligne.addView(ligne.Type);

        ligne.Ligne.addView(newLabel("Opérateur * :"));
        ligne.Operateur = (NewSpinner) this.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
        ligne.Operateur.setOperateurAdapter(this.Controller);
        if (operateur != null) {
            ligne.Operateur.setSelectionByIdOperateur(this.Controller, operateur.id);
        }
        ligne.Ligne.addView(ligne.Operateur);

        ligne.Ligne.addView(newLabel("AO :"));
        ligne.Ao = (NewCheckBox) this.Controller.getLayoutInflater().inflate(R.layout.new_checkbox_margin, null);
        // ao is 1 for checked; any other value leaves the box unchecked.
        ligne.Ao.setChecked(ao == 1);
        ligne.Ligne.addView(ligne.Ao);

        NewButton buttonSupprimer = newButton("Supprimer le câble");
        buttonSupprimer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Removes the row from both the view and its list; enregistrer reads only the
                // list, so a row left in it would still be saved.
                layout.removeView(ligne.Ligne);
                lignes.remove(ligne);
            }
        });
        ligne.Ligne.addView(buttonSupprimer);

        // The row joins the view and the list together, keeping the two in the same order.
        layout.addView(ligne.Ligne);
        lignes.add(ligne);
    }

    /**
     * Adds a tube block with its cables; tube null is a new tube.
     */
    private void ajouterLigneTube(Tube tube) {
        Database database = Database.getInstance();
        final LigneTube ligne = new LigneTube();
        ligne.Tube = tube;
        ligne.Bloc = new LinearLayout(this.Controller);
        ligne.Bloc.setOrientation(LinearLayout.VERTICAL);
        ligne.Bloc.setPadding(0, Function.convertDp2Px(10), 0, Function.convertDp2Px(10));

        LinearLayout entete = newLigne();
        entete.addView(newLabel("Tube - Diamètre * :"));
        ligne.Diametre = (NewSpinner) this.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
        ligne.Diametre.setDiametreTubeAdapter(this.Controller);
        if (tube != null) {
            ligne.Diametre.setSelectionByIdDiametreTube(this.Controller, tube.getDiametre().id);
        }
        entete.addView(ligne.Diametre);
        entete.addView(newLabel("Souple :"));
        ligne.Souple = (NewCheckBox) this.Controller.getLayoutInflater().inflate(R.layout.new_checkbox_margin, null);
        ligne.Souple.setChecked(tube != null && tube.Souple == 1);
        entete.addView(ligne.Souple);
        entete.addView(newLabel("Aiguille :"));
        ligne.Aiguille = (NewCheckBox) this.Controller.getLayoutInflater().inflate(R.layout.new_checkbox_margin, null);
        ligne.Aiguille.setChecked(tube != null && tube.Aiguille == 1);
        entete.addView(ligne.Aiguille);

        // The tube's reservation button appears under the same conditions as the alvéole's, and a
        // tube added in this session still has Tube null until reserver runs enregistrer.
        if (this.Alveole != null && database.projet != null) {
            NewButton buttonReserver = newButton("Réserver le tube");
            buttonReserver.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    reserver(ligne);
                }
            });
            entete.addView(buttonReserver);
        }
        NewButton buttonSupprimer = newButton("Supprimer le tube");
        buttonSupprimer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A removed tube drops out of Tubes, so enregistrer leaves it out of the rebuilt
                // array.
                LayoutTubes.removeView(ligne.Bloc);
                Tubes.remove(ligne);
            }
        });
        entete.addView(buttonSupprimer);
        ligne.Bloc.addView(entete);

        ligne.LayoutCables = new LinearLayout(this.Controller);
        ligne.LayoutCables.setOrientation(LinearLayout.VERTICAL);
        // The indent sets the tube's cables apart from the alvéole's own cables.
        ligne.LayoutCables.setPadding(Function.convertDp2Px(30), 0, 0, 0);
        ligne.Bloc.addView(ligne.LayoutCables);
        if (tube != null) {
            for (CableTube cable : tube.getCables()) {
                ajouterLigneCable(ligne.LayoutCables, ligne.Cables, cable.id, cable.diametre, cable.getTypeCable(), cable.a0, cable.getOperateur());
            }
        }
        NewButton buttonCable = newButton("Ajouter un câble au tube");
        buttonCable.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // New tube cables start like the alvéole's: a random id and empty fields.
                ajouterLigneCable(ligne.LayoutCables, ligne.Cables, SQLiteHelper.getRandomId(), 0, null, 0, null);
            }
        });
        LinearLayout ligneBouton = newLigne();
        ligneBouton.setPadding(Function.convertDp2Px(30), 0, 0, 0);
        ligneBouton.addView(buttonCable);
        ligne.Bloc.addView(ligneBouton);

        this.LayoutTubes.addView(ligne.Bloc);
        this.Tubes.add(ligne);
    }

    /**
     * Checks a cable row; shows the error and returns false when a required field is missing.
     */
    private boolean verifierCable(LigneCable ligne) {
        // Text that is not a number counts as 0, so it gets the same message as an empty field.
        int diametre = 0;
        try {
            diametre = Integer.parseInt(ligne.Diametre.getText().toString().trim());
        } catch (NumberFormatException e) {
            diametre = 0;
        }
        if (diametre <= 0) {
            this.Controller.createErrorDialog("Erreur", "Veuillez saisir le diamètre de chaque câble.");
            return false;
        }
        // enregistrer reads typesCable[position - 1], so position 0 stands for no type and is
        // refused.
        if (ligne.Type.getSelectedItemPosition() <= 0) {
            this.Controller.createErrorDialog("Erreur", "Veuillez choisir le type de chaque câble.");
            return false;
        }
        if (ligne.Operateur.getOperateurSelected() == null) {
            this.Controller.createErrorDialog("Erreur", "Veuillez choisir l'opérateur de chaque câble.");
            return false;
        }
        return true;
    }

    /**
     * Applies the form to the alvéole (or places the new one) and refreshes the masque. Returns
     * false, changing nothing, when a required field is missing.
     */
    public boolean enregistrer() {
        Database database = Database.getInstance();
        this.Controller.clearFocus();

        // Vérifications
        if (this.SpinnerDiametre.getSelectedItemPosition() <= 0) {
            this.Controller.createErrorDialog("Erreur", "Veuillez choisir le diamètre de l'alvéole.");
            return false;
        }
        double longueur = 0;
        // Accepts a decimal comma: "12,5" becomes 12.5. An empty field keeps a length of 0, while
        // any other text that is not a number stops the save.
        String texteLongueur = this.EditLongueur.getText().toString().trim().replace(',', '.');
        if (texteLongueur.length() > 0) {
            try {
                longueur = Double.parseDouble(texteLongueur);
            } catch (NumberFormatException e) {
                this.Controller.createErrorDialog("Erreur", "La longueur doit être un nombre.");
                return false;
            }
        }
        // All checks run before any write, so a failed save leaves the alvéole and its tubes as
        // they were.
        for (LigneCable ligne : this.Cables) {
            if (!verifierCable(ligne)) {
                return false;
            }
        }
        for (LigneTube ligne : this.Tubes) {
            if (ligne.Diametre.getSelectedItemPosition() <= 0) {
                this.Controller.createErrorDialog("Erreur", "Veuillez choisir le diamètre de chaque tube.");
                return false;
            }
            for (LigneCable cable : ligne.Cables) {
                if (!verifierCable(cable)) {
                    return false;
                }
            }
        }

        // Alvéole
        Diametre diametre = database.diametres[this.SpinnerDiametre.getSelectedItemPosition() - 1];
        boolean nouvelle = this.Alveole == null;
        AlveoleDetail detail;
        if (nouvelle) {
            // A new alvéole gets a random id for both itself and its detail, and an empty Liaison,
            // which the EditLiaison value then replaces; its frame starts at (X, Y).
            detail = new AlveoleDetail(SQLiteHelper.getRandomId(), diametre, "", longueur, 0, 0);
            this.Alveole = new Alveole(SQLiteHelper.getRandomId(), 0, this.X, this.Y);
            this.Alveole.alveoleDetail = detail;
        } else {
            // An existing detail is changed in place instead of being replaced.
            detail = this.Alveole.getAlveoleDetail();
            detail.diametre = diametre;
            detail.Longueur = longueur;
        }
        detail.Aiguille = this.CheckBoxAiguille.isChecked() ? 1 : 0;
        if (this.EditLiaison != null) {
            detail.Liaison = this.EditLiaison.getText().toString();
        }

        // Câbles
        CableAlveole[] cables = new CableAlveole[this.Cables.size()];
        for (int i = 0; i < cables.length; i++) {
            LigneCable ligne = this.Cables.get(i);
            // parseInt here reads the same text that verifierCable already parsed above, so it
            // gets the same positive number.
            cables[i] = new CableAlveole(ligne.Id,
                    Integer.parseInt(ligne.Diametre.getText().toString().trim()),
                    database.typesCable[ligne.Type.getSelectedItemPosition() - 1],
                    ligne.Ao.isChecked() ? 1 : 0,
                    ligne.Operateur.getOperateurSelected());
        }
        detail.cables = cables;

        // Tubes, gardant les objets existants (et leurs réservations)
        Tube[] tubes = new Tube[this.Tubes.size()];
        for (int i = 0; i < tubes.length; i++) {
            LigneTube ligne = this.Tubes.get(i);
            if (ligne.Tube == null) {
                // A tube added in the form gets its random id here, and the fields below fill in
                // its values.
                ligne.Tube = new Tube(SQLiteHelper.getRandomId(), null, 0, 0);
            }
            ligne.Tube.diametre = database.diametresTube[ligne.Diametre.getSelectedItemPosition() - 1];
            ligne.Tube.Souple = ligne.Souple.isChecked() ? 1 : 0;
            ligne.Tube.Aiguille = ligne.Aiguille.isChecked() ? 1 : 0;
            CableTube[] cablesTube = new CableTube[ligne.Cables.size()];
            for (int j = 0; j < cablesTube.length; j++) {
                LigneCable cable = ligne.Cables.get(j);
                cablesTube[j] = new CableTube(cable.Id,
                        Integer.parseInt(cable.Diametre.getText().toString().trim()),
                        database.typesCable[cable.Type.getSelectedItemPosition() - 1],
                        cable.Ao.isChecked() ? 1 : 0,
                        cable.Operateur.getOperateurSelected());
            }
            // The tube's cables are rebuilt from its rows, as the alvéole's cables were above.
            ligne.Tube.cables = cablesTube;
            tubes[i] = ligne.Tube;
        }
        detail.tubes = tubes;

        if (nouvelle) {
            // Finds, among the masque's graphics, the one holding this alvéole so that
            // AlveoleGraphique is set; reserver reads its Index. If none matches, the field stays
            // null.
            this.MasqueGraphique.addAlveole(this.Alveole);
            for (AlveoleGraphique alveoleGraphique : this.MasqueGraphique.Alveole) {
                if (alveoleGraphique.getAlveole() == this.Alveole) {
                    this.AlveoleGraphique = alveoleGraphique;
                }
            }
        } else {
            // An existing alvéole was changed in place, so redrawing the masque is enough.
            this.MasqueGraphique.refreshAll();
        }
        return true;
    }

    /**
     * Validates the form, then opens the reservation of the alvéole (ligne null) or of one tube.
     */
    private void reserver(LigneTube ligne) {
        // A reservation opens only after a successful save, so it always sees the values on
        // screen.
        if (!enregistrer()) {
            return;
        }
        dismiss();

        Database database = Database.getInstance();
        Tube tube = ligne != null ? ligne.Tube : null;
        String titre = "Réservation : " + database.support.toString() + " > "
                + this.MasqueGraphique.getMasque().toString(database.support) + " > Alvéole N°" + (this.AlveoleGraphique.Index + 1);
        if (tube != null) {
            // The tube number is its position in the list plus 1, counting the rows on screen.
            titre += " > Tube " + (this.Tubes.indexOf(ligne) + 1);
        }
        // Receives this form along with the saved alvéole and the tube, or null for the whole
        // alvéole.
        new ReservationForm(this, this.Alveole, tube).show(titre + " - " + database.projet.toString());
    }

    /**
     * Asks before removing the alvéole from the masque.
     */
    private void supprimer() {
        new ListingView(this.Controller)
                .addItem("OUI", android.R.drawable.ic_menu_delete, new View.OnClickListener() {
                    public void onClick(View view) {
                        // Closes the editor before the grid drops the alvéole's graphic.
                        dismiss();
                        MasqueGraphique.removeAlveole(AlveoleGraphique);
                    }
                })
                .addItem("NON", android.R.drawable.ic_menu_revert, new View.OnClickListener() {
                    // NON does nothing here; the alvéole stays as it is.
                    public void onClick(View view) {}
                })
                .show("Etes vous sur de vouloir supprimer cette alvéole ? ");
    }

    public AlveoleForm show(String title) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int padding = Function.convertDp2Px(20);

        NewTextView titleTextView = new NewTextView(this.Controller);
        titleTextView.setText(title);
        titleTextView.setTextColor(this.Controller.getResources().getColor(R.color.white));
        titleTextView.setBackgroundResource(R.drawable.title_background);
        titleTextView.setPadding(padding, padding, padding, padding);

        LinearLayout mainLayout = new LinearLayout(this.Controller);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // The root takes the focus, so no field opens the keyboard
        mainLayout.setFocusable(true);
        mainLayout.setFocusableInTouchMode(true);
        mainLayout.addView(titleTextView, layoutParams);
        mainLayout.addView(this.Layout, layoutParams);

        ScrollView scrollView = new ScrollView(this.Controller);
        scrollView.setBackgroundColor(this.Controller.getResources().getColor(R.color.bgColor));
        scrollView.addView(mainLayout, layoutParams);

        this.Dialog = new Dialog(this.Controller);
        this.Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.Dialog.setContentView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        WindowManager.LayoutParams layoutParamsDialog = new WindowManager.LayoutParams();
        // Copies the window's current attributes so that only the width and height change.
        layoutParamsDialog.copyFrom(this.Dialog.getWindow().getAttributes());
        layoutParamsDialog.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParamsDialog.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.Dialog.getWindow().setAttributes(layoutParamsDialog);
        // Together with the focusable root, keeps the keyboard hidden until the user taps a field.
        this.Dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.Dialog.show();
        return this;
    }

    public void dismiss() {
        // Does nothing before show has created the dialog.
        if (this.Dialog != null) {
            this.Dialog.dismiss();
        }
    }
}
