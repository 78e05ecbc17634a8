package valraro.netcom.software.activities.supports.form;

import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import valraro.netcom.software.R;

import lib.aerien.AerienForm;
import lib.controller.MyActivity;
import lib.database.Database;
import lib.database.Masque;
import lib.database.sqlite.SQLiteHelper;
import lib.form.ImgView;
import lib.form.NewButton;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewImageButton;
import lib.form.NewLinearLayout;
import lib.form.NewRelativeLayout;
import lib.form.NewSpinner;
import lib.form.NewTextView;
import lib.form.Onglets;
import lib.masque.MasqueForm;
import lib.modele.ModeleEnedisSelecteur;
import lib.reservation.ReservationShow;
import lib.rosace.Rosace;

import utils.Function;

/**
 * Form screen for a support of type poteau. Fields are filled from Database.getInstance().support,
 * and edits are written back to that same object.
 */
public class SupportFormActivity extends MyActivity {
    private NewEditText NumeroOperateur;
    private NewEditText AnneeConstruction;
    private NewEditText NumeroEditText;
    private NewEditText NumVoieEditText;
    private NewCheckBox GravureIllisibleCheckbox;
    private NewCheckBox PoteauBandeauVertCheckbox;
    private NewCheckBox PoteauCalculeCheckbox;
    private NewCheckBox PoteauCreationAeroSouterrainCheckbox;
    private NewCheckBox PoteauInstallationLovageCheckbox;
    private NewEditText VoieEditText;
    private NewSpinner ComplNumVoieSpinner;
    private NewSpinner TypeVoieSpinner;
    private NewSpinner PoteauAppuiUtilisableSpinner;
    private NewSpinner PoteauEtatSpinner;
    private NewSpinner PoteauElagageSpinner;
    private NewSpinner PoteauEclairageSpinner;
    private NewSpinner PoteauRespectRegleSpinner;
    private NewSpinner PoteauForcerCableBranchementSpinner;
    private NewSpinner SituationSpinner;
    private NewSpinner PoteauOrientationSpinner;
    private NewSpinner PoteauOrientationAerien1Spinner;
    private NewSpinner PoteauOrientationAerien2Spinner;
    private NewSpinner PoteauRtMilieuEnvironnantSpinner;
    private NewSpinner PoteauRtInaccessibiliteVehiculeSpinner;
    private NewSpinner PoteauBoitierOptiqueSpinner;
    public LinearLayout PoteauOrientationAerien2Layout, PoteauOrientationAeriensLayout;
    private NewEditText PoteauOrientationAngle;
    private NewEditText PoteauLiaisonSouterraine, PoteauLiaisonSouterraineBT, PoteauLiaisonSouterraineTerre;
    private NewEditText PoteauBranchementCuivre, PoteauBranchementCoax, PoteauBranchementFibre;
    private NewEditText PoteauBoitierElectrique, PoteauBoitierCuivre, PoteauBoitierCoax;
    private NewEditText PoteauEclairageHauteur;
    private NewEditText PoteauSurimplantation;
    private NewEditText PoteauRtCommentaire;
    private LinearLayout PoteauAppuiUtilisableLayout;
    private NewTextView GPSLatTextView;
    private NewTextView GPSLngTextView;
    public LinearLayout ReservationLinearLayout, MasqueLinearLayout;
    public Onglets Onglets;
    public Rosace Rosace;
    public ImgView Photos[];
    public AerienForm AerienForm[];
    private NewButton AddressButton;
    private NewTextView VilleNewTextView;
    private NewTextView PoteauModeleNewTextView1;
    private NewImageButton GPSButton;
    private NewImageButton PoteauModeleButton1;

    public MasqueForm MasqueForm[];
    /**
     * Builds the whole poteau form. The inflate, the view lookups, the adapters and then the
     * selections must run in that order.
     */
    public void PoteauEnedisForm()
    {
        Database database = Database.getInstance();
        // The layout must be inflated before any findViewById below, or every lookup returns null.
        Controller.setContentView(R.layout.poteau_enedis_form);

        Onglets = new Onglets(Controller, (LinearLayout) Controller.findViewById(R.id.poteau_enedis_onglets_layout));
        // Tabs 1, 2 and 4 are always present. Tab 3 is added only when the support is marked
        // calcule, here or from the checkbox listener.
        Onglets.addOnglet(1, "Informations", (LinearLayout) Controller.findViewById(R.id.poteau_enedis_informations))
               .addOnglet(2, "Vues", (LinearLayout) Controller.findViewById(R.id.poteau_enedis_vues))
               .addOnglet(4, "Réservations", (LinearLayout) Controller.findViewById(R.id.poteau_enedis_observations));

        // Overwrites the support's operateur every time this form is built, before any field is
        // read.
        database.support.operateur = database.getOperateurById(-1);
        NumeroOperateur = (NewEditText) Controller.findViewById(R.id.poteau_enedis_numero_operateur);
        AnneeConstruction = (NewEditText) Controller.findViewById(R.id.poteau_enedis_annee_construction);
        PoteauBandeauVertCheckbox = (NewCheckBox) Controller.findViewById(R.id.poteau_enedis_bandeau_vert);
        GravureIllisibleCheckbox = (NewCheckBox) Controller.findViewById(R.id.poteau_enedis_gravure_illisible);
        PoteauCalculeCheckbox = (NewCheckBox) Controller.findViewById(R.id.poteau_enedis_calcule);
        PoteauCreationAeroSouterrainCheckbox = (NewCheckBox) Controller.findViewById(R.id.poteau_enedis_creation_aero_souterrain);
        PoteauInstallationLovageCheckbox = (NewCheckBox) Controller.findViewById(R.id.poteau_enedis_installation_lovage);
        NumVoieEditText = (NewEditText) Controller.findViewById(R.id.poteau_enedis_num_voie);
        VoieEditText = (NewEditText) Controller.findViewById(R.id.poteau_enedis_voie);
        SituationSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_situation);
        ComplNumVoieSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_compl_num_voie);
        TypeVoieSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_type_voie);
        PoteauBoitierOptiqueSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_boitier_optique);
        PoteauAppuiUtilisableLayout = (LinearLayout) Controller.findViewById(R.id.poteau_enedis_appui_utilisable_layout);
        PoteauAppuiUtilisableSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_appui_utilisable);
        PoteauEtatSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_etat);
        PoteauElagageSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_elagage);
        PoteauEclairageSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_eclairage_public);
        PoteauRespectRegleSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_respect_regle);
        PoteauForcerCableBranchementSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_forcer_cable_branchement);
        PoteauRtInaccessibiliteVehiculeSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_inaccessibilite_vehicule);
        PoteauRtMilieuEnvironnantSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_milieu_environnant);
        PoteauOrientationAeriensLayout = (LinearLayout) Controller.findViewById(R.id.poteau_enedis_orientation_aeriens_layout);
        PoteauOrientationAerien2Layout = (LinearLayout) Controller.findViewById(R.id.poteau_enedis_orientation_aerien_2_layout);
        PoteauOrientationSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_orientation);
        PoteauOrientationAerien1Spinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_orientation_aeriens_1);
        PoteauOrientationAerien2Spinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_orientation_aeriens_2);
        PoteauOrientationAngle = (NewEditText) Controller.findViewById(R.id.poteau_enedis_orientation_angle);
        PoteauLiaisonSouterraine = (NewEditText) Controller.findViewById(R.id.poteau_enedis_liaison_souterraine);
        PoteauLiaisonSouterraineBT = (NewEditText) Controller.findViewById(R.id.poteau_enedis_liaison_souterraine_bt);
        PoteauLiaisonSouterraineTerre = (NewEditText) Controller.findViewById(R.id.poteau_enedis_liaison_souterraine_terre);
        PoteauBranchementCuivre = (NewEditText) Controller.findViewById(R.id.poteau_enedis_branchement_cuivre);
        PoteauBranchementCoax = (NewEditText) Controller.findViewById(R.id.poteau_enedis_branchement_coax);
        PoteauBranchementFibre = (NewEditText) Controller.findViewById(R.id.poteau_enedis_branchement_fibre);
        PoteauBoitierElectrique = (NewEditText) Controller.findViewById(R.id.poteau_enedis_boitier_electrique);
        PoteauBoitierCuivre = (NewEditText) Controller.findViewById(R.id.poteau_enedis_boitier_cuivre);
        PoteauBoitierCoax = (NewEditText) Controller.findViewById(R.id.poteau_enedis_boitier_coax);
        PoteauEclairageHauteur = (NewEditText) Controller.findViewById(R.id.poteau_enedis_eclairage_hauteur);
        PoteauSurimplantation = (NewEditText) Controller.findViewById(R.id.poteau_enedis_surimplantation);
        ReservationLinearLayout = (LinearLayout) Controller.findViewById(R.id.poteau_enedis_reservations);
        MasqueLinearLayout = (LinearLayout) Controller.findViewById(R.id.poteau_enedis_parent_linearlayout);
        NumeroEditText = (NewEditText) Controller.findViewById(R.id.poteau_enedis_numero);
        VilleNewTextView = (NewTextView) Controller.findViewById(R.id.poteau_enedis_ville);
        AddressButton = (NewButton) Controller.findViewById(R.id.poteau_enedis_address_button);
        PoteauModeleNewTextView1 = (NewTextView) Controller.findViewById(R.id.poteau_enedis_modele);
        PoteauModeleButton1 = (NewImageButton) Controller.findViewById(R.id.poteau_enedis_modele_btn);
        PoteauRtCommentaire = (NewEditText) Controller.findViewById(R.id.poteau_enedis_rt_commentaires);
        GPSLatTextView = (NewTextView) Controller.findViewById(R.id.poteau_enedis_gps_lat);
        GPSLngTextView = (NewTextView) Controller.findViewById(R.id.poteau_enedis_gps_lng);
        GPSButton = (NewImageButton) Controller.findViewById(R.id.poteau_enedis_gps_button);
        // The third argument does not follow the slot index: slot 6 gets 208 and slot 7 gets 207,
        // and 209 is not used. Reordering these lines changes which layout gets which code.
        Photos = new ImgView[10];
        Photos[0] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_1), 201);
        Photos[1] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_2), 202);
        Photos[2] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_3), 203);
        Photos[3] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_4), 204);
        Photos[4] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_5), 205);
        Photos[5] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_6), 206);
        Photos[6] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_8), 208);
        Photos[7] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_9), 207);
        Photos[8] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_10), 210);
        Photos[9] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_11), 211);

        // Adapters are set before the setSelection calls below, since a selection can only point
        // into a populated adapter.
        SituationSpinner.setSituationAdapter(Controller);
        ComplNumVoieSpinner.setComplNumVoieAdapter(Controller);
        TypeVoieSpinner.setTypeVoieAdapter(Controller);
        PoteauEtatSpinner.setPoteauRtEtatAdapter(Controller);
        PoteauRtMilieuEnvironnantSpinner.setPoteauRtMilieuEnvironnantAdapter(Controller);
        PoteauRtInaccessibiliteVehiculeSpinner.setPoteauRtInaccessibiliteVehiculeAdapter(Controller);
        PoteauBoitierOptiqueSpinner.setPoteauBoitierOptiqueAdapter(Controller);
        PoteauForcerCableBranchementSpinner.setPoteauRtForcerCableBranchementAdapter(Controller);
        PoteauOrientationSpinner.setPoteauOrientationAdapter(Controller);
        PoteauAppuiUtilisableSpinner.setBooleanAdapter(Controller);
        PoteauElagageSpinner.setBooleanAdapter(Controller);
        PoteauEclairageSpinner.setBooleanAdapter(Controller);
        PoteauRespectRegleSpinner.setBooleanAdapter(Controller);
        GPSLatTextView.setText("Lat * : " + database.support.lat);
        GPSLngTextView.setText("Lng * : " + database.support.lng);
        // These int flags count as checked only when equal to 1. Any other value leaves the box
        // unchecked.
        GravureIllisibleCheckbox.setChecked(database.support.PoteauGravureIllisible == 1);
        PoteauBandeauVertCheckbox.setChecked(database.support.PoteauBandeauVert == 1);
        PoteauCreationAeroSouterrainCheckbox.setChecked(database.support.PoteauCreationAeroSouterrain == 1);
        PoteauInstallationLovageCheckbox.setChecked(database.support.PoteauInstallationLovage == 1);
        // Tab 3 and its layout follow PoteauCalcule. When it is not 1, the layout is hidden with
        // GONE instead of being left in the view.
        if (database.support.PoteauCalcule == 1)
        {
            PoteauCalculeCheckbox.setChecked(true);
            Onglets.addOnglet(3, "Informations poteau", (LinearLayout) Controller.findViewById(R.id.poteau_enedis_reconnaissance));
        }
        else
        {
            LinearLayout PoteauInformationsLinearLayout = (LinearLayout) Controller.findViewById(R.id.poteau_enedis_reconnaissance);
            PoteauInformationsLinearLayout.setVisibility(LinearLayout.GONE);
        }
        
        if(database.support.getSituation() != null)
            SituationSpinner.setSelectionByIdSituation(Controller, database.support.getSituation().id);
        if(database.support.getTypeVoie() != null)
            TypeVoieSpinner.setSelectionByIdTypeVoie(Controller, database.support.getTypeVoie().id);
        if(database.support.getVille() != null)
            VilleNewTextView.setText(database.support.getVille().toString());
        if(database.support.getComplNumVoie() != null)
            ComplNumVoieSpinner.setSelectionByIdComplNumVoie(Controller, database.support.getComplNumVoie().id);
        PoteauAppuiUtilisableSpinner.setSelectionByIdBoolean(database.support.PoteauRtAppuiUtilisable);
        // Only 2 (oui) gets the green background; 0 and 1 get red, the same rule as the spinner
        // listener further down.
        if(database.support.PoteauRtAppuiUtilisable == 2)
            PoteauAppuiUtilisableLayout.setBackgroundResource(R.drawable.cell_separateur_green);
        else
            PoteauAppuiUtilisableLayout.setBackgroundResource(R.drawable.cell_separateur_red);
        PoteauEtatSpinner.setSelectionByPoteauRtEtat(Controller, database.support.PoteauRtEtat);
        PoteauElagageSpinner.setSelectionByIdBoolean(database.support.PoteauRtElagage);
        PoteauEclairageSpinner.setSelectionByIdBoolean(database.support.PoteauRtEclairage);
        PoteauRespectRegleSpinner.setSelectionByIdBoolean(database.support.PoteauRtRespectRegle);
        PoteauRtMilieuEnvironnantSpinner.setSelectionByPoteauRtMilieuEnvironnant(Controller, database.support.PoteauRtMilieuEnvironnant);
        PoteauRtInaccessibiliteVehiculeSpinner.setSelectionByPoteauRtInaccessibiliteVehicule(Controller, database.support.PoteauRtInaccessibiliteVehicule);
        PoteauBoitierOptiqueSpinner.setSelectionByPoteauBoitierOptique(Controller, database.support.PoteauBoitierOptique);
        PoteauForcerCableBranchementSpinner.setSelectionByPoteauRtForcerCableBranchement(Controller, database.support.PoteauRtForcerCableBranchement);
        PoteauOrientationSpinner.setSelectionByPoteauOrientation(Controller, database.support.PoteauOrientation);
        // The angle goes through degToGrad before display, so the field shows grads rather than
        // the stored degrees. A full turn is 400 grads against 360 degrees.
        PoteauOrientationAngle.setText(String.valueOf(Function.degToGrad(database.support.PoteauOrientationAngle)));
        NumeroEditText.setText(database.support.numero);
        NumeroOperateur.setText(database.support.NumeroOperateur);
        // A year of 0 is treated as unset and leaves the field empty, unlike the count fields
        // below, which display 0.
        if(database.support.AnneeConstruction != 0)
            AnneeConstruction.setText(String.valueOf(database.support.AnneeConstruction));
        NumVoieEditText.setText(database.support.numVoie);
        VoieEditText.setText(database.support.voie);
        PoteauLiaisonSouterraine.setText(String.valueOf(database.support.PoteauLiaisonSouterraine));
        PoteauLiaisonSouterraineBT.setText(String.valueOf(database.support.PoteauLiaisonSouterraineBT));
        PoteauLiaisonSouterraineTerre.setText(String.valueOf(database.support.PoteauLiaisonSouterraineTerre));
        // A height of 0 is treated as unset, so the field stays empty.
        if(database.support.PoteauRtEclairageHauteur != 0)
            PoteauEclairageHauteur.setText(String.valueOf(database.support.PoteauRtEclairageHauteur));
        PoteauSurimplantation.setText(String.valueOf(database.support.PoteauSurimplantation));
        PoteauBranchementCuivre.setText(String.valueOf(database.support.PoteauBranchementCuivre));
        PoteauBranchementCoax.setText(String.valueOf(database.support.PoteauBranchementCoax));
        PoteauBranchementFibre.setText(String.valueOf(database.support.PoteauBranchementFibre));
        PoteauBoitierElectrique.setText(String.valueOf(database.support.PoteauBoitierElectrique));
        PoteauBoitierCuivre.setText(String.valueOf(database.support.PoteauBoitierCuivre));
        PoteauBoitierCoax.setText(String.valueOf(database.support.PoteauBoitierCoax));
        PoteauRtCommentaire.setText(database.support.PoteauRtCommentaire);
        if(database.support.getPoteauModele() != null)
            PoteauModeleNewTextView1.setText(database.support.getPoteauModele().modele);
        
        // One MasqueForm per masque, with form i bound to masques[i]. The focus listener below
        // relies on this pairing when it appends.
        MasqueForm = new MasqueForm[database.support.getMasques().length];
        for(int i = 0 ; i < database.support.getMasques().length ; i++)
            MasqueForm[i] = new MasqueForm(this, i);
        
        // One AerienForm per aerien, with form i bound to aeriens[i].
        AerienForm = new AerienForm[database.support.getAeriens().length];
        for(int i = 0 ; i < database.support.getAeriens().length ; i++)
            AerienForm[i] = new AerienForm(this, i);
        
        // Selected only after tabs 1, 2, 4 and possibly 3 have been added.
        Onglets.setSelected(1);
        
        new ReservationShow(this);
        
        Rosace = new Rosace(this, (NewLinearLayout) Controller.findViewById(R.id.poteau_enedis_rosace));
        
        // Called after the AerienForm array is filled.
        refreshSpinnerAerien();
        
        /* Event onClick */
        if(database.projet != null)
        {
            GPSButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showGPSDialog();
                }
            });

            AddressButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getAddress();
                }
            });

            // Kept in a final local because inside the anonymous listeners `this` refers to the
            // listener, not the activity.
            final SupportFormActivity activity = this;
            PoteauModeleButton1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final ModeleEnedisSelecteur modeleEnedisSelecteur = new ModeleEnedisSelecteur(activity, PoteauModeleNewTextView1, 1);
                    modeleEnedisSelecteur.show("Selectionnez un modèle de poteau :");
                }
            });

            // Keeps PoteauCalcule and tab 3 in step: checking adds the tab and sets 1, unchecking
            // removes it and sets 0.
            PoteauCalculeCheckbox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    NewCheckBox box = (NewCheckBox) v;
                    // Reads the singleton at click time rather than keeping the instance from when
                    // the form was built.
                    Database database = Database.getInstance();

                    if(box.isChecked())
                    {
                        database.support.PoteauCalcule = 1;
                        Onglets.addOnglet(3, "Informations poteau", (LinearLayout) Controller.findViewById(R.id.poteau_enedis_reconnaissance));
                    }
                    else
                    {
                        database.support.PoteauCalcule = 0;
                        Onglets.removeOnglet(3);
                    }
                }
            });

            // Runs on both gaining and losing focus, since hasFocus is ignored. An empty field
            // counts as 0. Text that is not a base-10 integer makes parseInt throw.
            PoteauLiaisonSouterraine.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    Editable editable = ((NewEditText) v).getText();
                    Database database = Database.getInstance();
                    String str = editable.toString();
                    int value = 0;

                    if (str.length() > 0)
                        value = Integer.parseInt(str, 10);

                    // Once the support has a positive count, this returns before storing anything,
                    // so later edits to the field are never saved here and no second masque is
                    // added. Only the first change from 0 to a positive value takes effect.
                    if(database.support.PoteauLiaisonSouterraine > 0)
                        return;

                    database.support.PoteauLiaisonSouterraine = value;
                    // A count of 0 is stored, but no masque is created for it.
                    if(database.support.PoteauLiaisonSouterraine == 0)
                        return;

                    Masque masques[] = database.support.getMasques();

                    // Java arrays have a fixed size, so the masques array is rebuilt one slot
                    // larger with the old entries first. The new masque goes in the last index.
                    database.support.masques = new Masque[masques.length + 1];
                    System.arraycopy(masques, 0, database.support.masques, 0, masques.length);
                    database.support.masques[masques.length] = new Masque(SQLiteHelper.getRandomId(),
                                                                          0,
                                                                          database.getMasqueNomById(-1),
                                                                          "",
                                                                          12,
                                                                          10,
                                                                          "",
                                                                          1,
                                                                          database.User);
                    // MasqueForm must stay the same length as support.masques, because each form
                    // is built with the index of the masque it edits. This code assumes the form
                    // array was in step before the append, so the new form at form.length matches
                    // the new masque.
                    MasqueForm form[] = MasqueForm;

                    MasqueForm = new MasqueForm[database.support.masques.length];
                    System.arraycopy(form, 0, MasqueForm, 0, form.length);
                    MasqueForm[form.length] = new MasqueForm(activity, form.length);
                    Onglets.setSelected(3);
                }
            });

            // The three orientation spinners and the angle field all funnel into
            // changePoteauOrientation, so a change in any of them is handled in one place.
            PoteauOrientationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    changePoteauOrientation();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            PoteauOrientationAerien1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    changePoteauOrientation();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
            PoteauOrientationAerien2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    changePoteauOrientation();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
            // Fires on both gaining and losing focus.
            PoteauOrientationAngle.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    changePoteauOrientation();
                }
            });
            PoteauAppuiUtilisableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // Positions follow the boolean adapter: 0 is empty, 1 is non, 2 is oui. Empty
                    // and non share the red background.
                    switch (PoteauAppuiUtilisableSpinner.getSelectedItemPosition())
                    {
                        case 0: // Si c'est vide
                        case 1: // Si c'est non
                            PoteauAppuiUtilisableLayout.setBackgroundResource(R.drawable.cell_separateur_red);
                            break;

                        // Each time oui is selected, the respect-regle, elagage and etat fields
                        // are overwritten with fixed values. Whatever the user chose in them
                        // before is replaced.
                        case 2: // Si c'est oui
                            PoteauAppuiUtilisableLayout.setBackgroundResource(R.drawable.cell_separateur_green);
                            PoteauRespectRegleSpinner.setSelectionByIdBoolean(2);
                            PoteauElagageSpinner.setSelectionByIdBoolean(1);
                            // Uses the first entry of poteauRtEtats as the default etat, so that
                            // array must not be empty when oui is picked.
                            PoteauEtatSpinner.setSelectionByPoteauRtEtat(Controller, database.poteauRtEtats[0].nom);
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {

                }
            });
        }
    }
}
