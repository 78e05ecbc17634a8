package valraro.netcom.software.activities.supports.form;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import valraro.netcom.software.R;

import lib.aerien.AerienForm;
import lib.controller.MyActivity;
import lib.database.Database;
import lib.database.Masque;
import lib.database.sqlite.SQLiteHelper;
import lib.equipement.EquipementShow;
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
import lib.modele.ModeleSelecteur;
import lib.reservation.ReservationShow;
import lib.rosace.Rosace;

import utils.Function;

/**
 * Pole form screen. EquipementShow, ReservationShow, MasqueForm, AerienForm, Rosace and
 * ModeleSelecteur all receive this instance, and its public fields are the ones they can reach.
 */
public class SupportFormActivity extends MyActivity
{
        private NewSpinner               SituationSpinner, OperateurSpinner, ComplNumVoieSpinner, TypeVoieSpinner,
                        PoteauReseauSpinner, PoteauFTTHSpinner, PoteauAppuiUtilisableSpinner, PoteauProprietePriveeSpinner,
                        PoteauSurplombSpinner, PoteauElagageSpinner,
                        PoteauERDFSpinner, PoteauFlambementSpinner, PoteauVerticaliteSpinner, PoteauEtiquetteSpinner, PoteauTeteAppuiSpinner,
                        PoteauPercussionSpinner, PoteauSecoussesSpinner, PoteauPointeCarreeSpinner, PoteauTeteSpinner,
                        PoteauRemplacementAppuiSpinner, PoteauRenforcementAppuiSpinner,
                        PoteauRecalageAppuiSpinner, PoteauVisuelSpinner, PoteauRtMilieuEnvironnantSpinner, PoteauRtVoisinageElectriqueSpinner,
                        PoteauRtAppuiStrategiqueSpinner, PoteauRtInaccessibiliteVehiculeSpinner, PoteauBoitierOptiqueSpinner,
                        PoteauOrientationSpinner, PoteauOrientationAerien1Spinner, PoteauOrientationAerien2Spinner,
                        PoteauHypotese1Spinner, PoteauHypotese2Spinner, PoteauHypotese3Spinner;
        private NewTextView              VilleNewTextView, GPSLatTextView, GPSLngTextView, PoteauModeleNewTextView1, PoteauModeleNewTextView2;
        private NewImageButton           GPSButton, PoteauModeleButton1, PoteauModeleButton2;
        private NewButton                AddressButton;
        private NewEditText              NumeroEditText, NumVoieEditText, VoieEditText, PoteauBranchementCuivre, PoteauBranchementFibre, ObservationEditText, PoteauOrientationAngle;
        public LinearLayout              EquipementLinearLayout, ReservationLinearLayout, MasqueLinearLayout,PoteauOrientationAeriensLayout,PoteauOrientationAerien2Layout;
        private NewCheckBox              ACreerCheckbox, PoteauRehausseCheckbox, PoteauLiaisonCheckbox, PoteauCreationAeroSouterrainCheckbox,PoteauInstallationLovageCheckbox;
        private LinearLayout             PoteauAppuiUtilisableLayout;
        public Onglets            Onglets;
        public ImgView[]                 Photos;
        public Rosace                    Rosace;
        public MasqueForm[]              MasqueForm;
        public AerienForm[]        AerienForm;
        private NewEditText              PoteauRtCommentaire, PoteauLiaisonSouterraine;

        /**
         * Builds the pole form screen: binds its views, fills them from the current
         * support and, when a project is open, attaches their listeners.
         */
        public void PoteauForm()
        {
                // database.support must already hold the support being edited, since every field
                // below is read from it without a null check.
                final Database database = Database.getInstance();
                // The layout must be set before any findViewById below, otherwise the lookups
                // return null.
                Controller.setContentView(R.layout.poteau_form);
                Onglets = new Onglets(Controller,(LinearLayout)Controller.findViewById(R.id.poteau_onglets_layout));
                // Tab ids 1 to 5 are the values later passed to setSelected, and 1 is the
                // Informations tab.
                Onglets.addOnglet(1, "Informations",(LinearLayout)Controller.findViewById(R.id.poteau_informations))
                                .addOnglet(2, "Vues",(LinearLayout)Controller.findViewById(R.id.poteau_vues))
                                .addOnglet(3, "Reconnaissance/Travaux",(LinearLayout)Controller.findViewById(R.id.poteau_reconnaissance))
                                .addOnglet(4, "Equipements",(LinearLayout)Controller.findViewById(R.id.poteau_equipements))
                                .addOnglet(5, "R\u00e9servations/Observations",(LinearLayout)Controller.findViewById(R.id.poteau_observations));
                SituationSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_situation);
                OperateurSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_proprietaire);
                ComplNumVoieSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_compl_num_voie);
                TypeVoieSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_type_voie);
                PoteauReseauSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_reseau);
                PoteauFTTHSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_ftth);
                PoteauHypotese1Spinner =(NewSpinner)Controller.findViewById(R.id.poteau_hypotese_1);
                PoteauHypotese2Spinner =(NewSpinner)Controller.findViewById(R.id.poteau_hypotese_2);
                PoteauHypotese3Spinner =(NewSpinner)Controller.findViewById(R.id.poteau_hypotese_3);
                PoteauBoitierOptiqueSpinner =(NewSpinner)Controller.findViewById(R.id.poteau_boitier_optique);
                PoteauAppuiUtilisableLayout = (LinearLayout)Controller.findViewById(R.id.poteau_appui_utilisable_layout);
                PoteauAppuiUtilisableSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_appui_utilisable);
                PoteauProprietePriveeSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_propriete_privee);
                PoteauSurplombSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_surplomb);
                PoteauElagageSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_elagage);
                PoteauRtInaccessibiliteVehiculeSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_inaccessibilite_vehicule);
                PoteauRtVoisinageElectriqueSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_voisinage_electrique);
                PoteauERDFSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_erdf);
                PoteauFlambementSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_flambement);
                PoteauVerticaliteSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_verticalite);
                PoteauEtiquetteSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_etiquette);
                PoteauTeteAppuiSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_tete_appui);
                PoteauVisuelSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_visuel);
                PoteauPercussionSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_percussion);
                PoteauSecoussesSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_secousses);
                PoteauPointeCarreeSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_pointe_carree);
                PoteauTeteSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_tete_poteau);
                PoteauRemplacementAppuiSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_remplacement_appui);
                PoteauRenforcementAppuiSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_renforcement_appui);
                PoteauRecalageAppuiSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_recalage_appui);
                PoteauRtMilieuEnvironnantSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_milieu_environnant);
                PoteauRtAppuiStrategiqueSpinner = (NewSpinner)Controller.findViewById(R.id.poteau_appui_strategique);
                ACreerCheckbox = (NewCheckBox)Controller.findViewById(R.id.poteau_a_creer);
                PoteauRehausseCheckbox = (NewCheckBox)Controller.findViewById(R.id.poteau_rehausse);
                PoteauCreationAeroSouterrainCheckbox = (NewCheckBox)Controller.findViewById(R.id.poteau_creation_aero_souterrain);
                PoteauInstallationLovageCheckbox = (NewCheckBox)Controller.findViewById(R.id.poteau_installation_lovage);
                PoteauLiaisonCheckbox = (NewCheckBox)Controller.findViewById(R.id.poteau_liaison);
                PoteauOrientationAeriensLayout=(LinearLayout)Controller.findViewById(R.id.poteau_orientation_aeriens_layout);
                PoteauOrientationAerien2Layout=(LinearLayout)Controller.findViewById(R.id.poteau_orientation_aerien_2_layout);
                PoteauOrientationSpinner=(NewSpinner)Controller.findViewById(R.id.poteau_orientation);
                PoteauOrientationAerien1Spinner=(NewSpinner)Controller.findViewById(R.id.poteau_orientation_aeriens_1);
                PoteauOrientationAerien2Spinner=(NewSpinner)Controller.findViewById(R.id.poteau_orientation_aeriens_2);
                PoteauOrientationAngle=(NewEditText)Controller.findViewById(R.id.poteau_orientation_angle);
                NumVoieEditText = (NewEditText)Controller.findViewById(R.id.poteau_num_voie);
                VoieEditText = (NewEditText)Controller.findViewById(R.id.poteau_voie);
                PoteauBranchementCuivre =(NewEditText)Controller.findViewById(R.id.poteau_branchement_cuivre);
                PoteauBranchementFibre =(NewEditText)Controller.findViewById(R.id.poteau_branchement_fibre);
                ObservationEditText = (NewEditText)Controller.findViewById(R.id.poteau_observations_2);
                EquipementLinearLayout = (LinearLayout)Controller.findViewById(R.id.poteau_equipements);
                ReservationLinearLayout = (LinearLayout)Controller.findViewById(R.id.poteau_reservations);
                MasqueLinearLayout = (LinearLayout)Controller.findViewById(R.id.poteau_parent_linearlayout);
                NumeroEditText = (NewEditText)Controller.findViewById(R.id.poteau_numero);
                VilleNewTextView = (NewTextView)Controller.findViewById(R.id.poteau_ville);
                AddressButton = (NewButton)Controller.findViewById(R.id.poteau_address_button);
                PoteauModeleNewTextView1 = (NewTextView)Controller.findViewById(R.id.poteau_modele);
                PoteauModeleNewTextView2 = (NewTextView)Controller.findViewById(R.id.poteau_rt_modele);
                PoteauModeleButton1 = (NewImageButton)Controller.findViewById(R.id.poteau_modele_btn);
                PoteauModeleButton2 = (NewImageButton)Controller.findViewById(R.id.poteau_rt_modele_btn);
                PoteauRtCommentaire = (NewEditText)Controller.findViewById(R.id.poteau_rt_commentaires);
                GPSLatTextView = (NewTextView)Controller.findViewById(R.id.poteau_gps_lat);
                GPSLngTextView = (NewTextView)Controller.findViewById(R.id.poteau_gps_lng);
                GPSButton = (NewImageButton)Controller.findViewById(R.id.poteau_gps_button);
                // Twelve photo slots, each passed its own code from a consecutive run. Adding a
                // slot means enlarging the array and taking the next code in the run.
                Photos = new ImgView[12];
                Photos[0]  = new ImgView(Controller,(NewRelativeLayout)Controller.findViewById(R.id.poteau_photos_1),  0x000000C9);
                Photos[1]  = new ImgView(Controller,(NewRelativeLayout)Controller.findViewById(R.id.poteau_photos_2),  0x000000CA);
                Photos[2]  = new ImgView(Controller,(NewRelativeLayout)Controller.findViewById(R.id.poteau_photos_3),  0x000000CB);
                Photos[3]  = new ImgView(Controller,(NewRelativeLayout)Controller.findViewById(R.id.poteau_photos_4),  0x000000CC);
                Photos[4]  = new ImgView(Controller,(NewRelativeLayout)Controller.findViewById(R.id.poteau_photos_5),  0x000000CD);
                Photos[5]  = new ImgView(Controller,(NewRelativeLayout)Controller.findViewById(R.id.poteau_photos_6),  0x000000CE);
                Photos[6]  = new ImgView(Controller,(NewRelativeLayout)Controller.findViewById(R.id.poteau_photos_7),  0x000000CF);
                Photos[7]  = new ImgView(Controller,(NewRelativeLayout)Controller.findViewById(R.id.poteau_photos_8),  0x000000D0);
                Photos[8]  = new ImgView(Controller,(NewRelativeLayout)Controller.findViewById(R.id.poteau_photos_9),  0x000000D1);
                Photos[9]  = new ImgView(Controller,(NewRelativeLayout)Controller.findViewById(R.id.poteau_photos_10), 0x000000D2);
                Photos[10] = new ImgView(Controller,(NewRelativeLayout)Controller.findViewById(R.id.poteau_photos_11), 0x000000D3);
                Photos[11] = new ImgView(Controller,(NewRelativeLayout)Controller.findViewById(R.id.poteau_photos_12), 0x000000D4);

                SituationSpinner.setSituationAdapter(Controller);
                OperateurSpinner.setOperateurAdapter(Controller);
                ComplNumVoieSpinner.setComplNumVoieAdapter(Controller);
                TypeVoieSpinner.setTypeVoieAdapter(Controller);
                PoteauReseauSpinner.setPoteauReseauAdapter(Controller);
                PoteauAppuiUtilisableSpinner.setBooleanAdapter(Controller);
                PoteauFTTHSpinner.setBooleanAdapter(Controller);
                PoteauProprietePriveeSpinner.setBooleanAdapter(Controller);
                PoteauSurplombSpinner.setBooleanAdapter(Controller);
                PoteauElagageSpinner.setBooleanAdapter(Controller);
                PoteauERDFSpinner.setBooleanAdapter(Controller);
                PoteauFlambementSpinner.setBooleanAdapter(Controller);
                PoteauVerticaliteSpinner.setBooleanAdapter(Controller);
                PoteauEtiquetteSpinner.setBooleanAdapter(Controller);
                PoteauTeteAppuiSpinner.setBooleanAdapter(Controller);
                PoteauPercussionSpinner.setBooleanAdapter(Controller);
                PoteauSecoussesSpinner.setBooleanAdapter(Controller);
                PoteauPointeCarreeSpinner.setBooleanAdapter(Controller);
                PoteauTeteSpinner.setBooleanAdapter(Controller);
                PoteauRemplacementAppuiSpinner.setBooleanAdapter(Controller);
                PoteauRenforcementAppuiSpinner.setBooleanAdapter(Controller);
                PoteauRecalageAppuiSpinner.setBooleanAdapter(Controller);
                PoteauVisuelSpinner.setPoteauRtVisuelAdapter(Controller);
                PoteauRtMilieuEnvironnantSpinner.setPoteauRtMilieuEnvironnantAdapter(Controller);
                PoteauRtVoisinageElectriqueSpinner.setPoteauRtVoisinageElectriqueAdapter(Controller);
                PoteauRtAppuiStrategiqueSpinner.setPoteauRtAppuiStrategiqueAdapter(Controller);
                PoteauRtInaccessibiliteVehiculeSpinner.setPoteauRtInaccessibiliteVehiculeAdapter(Controller);
                PoteauBoitierOptiqueSpinner.setPoteauBoitierOptiqueAdapter(Controller);
                PoteauOrientationSpinner.setPoteauOrientationAdapter(Controller);
                PoteauHypotese1Spinner.setHypotese1Adapter(Controller);
                PoteauHypotese2Spinner.setHypotese2Adapter(Controller);
                PoteauHypotese3Spinner.setHypotese3Adapter(Controller);

                // These flags are stored as integers, and only 1 checks the box. 0 or any other
                // value leaves it unchecked.
                PoteauRehausseCheckbox.setChecked(database.support.PoteauRehausse==1   ?true:false);
                PoteauLiaisonCheckbox.setChecked(database.support.PoteauLiaisonSouterraine==1   ?true:false);
                PoteauCreationAeroSouterrainCheckbox.setChecked(database.support.PoteauCreationAeroSouterrain==1   ?true:false);
                PoteauInstallationLovageCheckbox.setChecked(database.support.PoteauInstallationLovage==1   ?true:false);
                ACreerCheckbox.setChecked(database.support.aCreer);
                GPSLatTextView.setText("Lat * : "+database.support.lat);
                GPSLngTextView.setText("Lng * : "+database.support.lng);
                // Linked records may be absent. The spinner or text is then left at its adapter
                // default rather than selected.
                if(database.support.getProprietaire() != null)
                        OperateurSpinner.setSelectionByIdOperateur(Controller, database.support.getProprietaire().id);
                if(database.support.getSituation() != null)
                        SituationSpinner.setSelectionByIdSituation(Controller, database.support.getSituation().id);
                if(database.support.getTypeVoie() != null)
                        TypeVoieSpinner.setSelectionByIdTypeVoie(Controller, database.support.getTypeVoie().id);
                if(database.support.getVille() != null)
                        VilleNewTextView.setText(database.support.getVille().toString());
                if(database.support.getComplNumVoie() != null)
                        ComplNumVoieSpinner.setSelectionByIdComplNumVoie(Controller, database.support.getComplNumVoie().id);
                if(database.support.getPoteauReseau() != null)
                        PoteauReseauSpinner.setSelectionByIdPoteauReseau(Controller, database.support.getPoteauReseau().id);
                PoteauAppuiUtilisableSpinner.setSelectionByIdBoolean(database.support.PoteauRtAppuiUtilisable);
                // A stored 2 colours the cell green and anything else red. The spinner listener
                // below applies the same rule when the user changes the answer.
                if(database.support.PoteauRtAppuiUtilisable==2)
                        PoteauAppuiUtilisableLayout.setBackgroundResource(R.drawable.cell_separateur_green);
                else
                        PoteauAppuiUtilisableLayout.setBackgroundResource(R.drawable.cell_separateur_red);
                PoteauFTTHSpinner.setSelectionByIdBoolean(database.support.PoteauFtth);
                PoteauProprietePriveeSpinner.setSelectionByIdBoolean(database.support.PoteauRtProprietePrivee);
                PoteauSurplombSpinner.setSelectionByIdBoolean(database.support.PoteauRtSurplomb);
                PoteauElagageSpinner.setSelectionByIdBoolean(database.support.PoteauRtElagage);
                PoteauERDFSpinner.setSelectionByIdBoolean(database.support.PoteauRtErdf);
                PoteauFlambementSpinner.setSelectionByIdBoolean(database.support.PoteauRtFlambement);
                PoteauVerticaliteSpinner.setSelectionByIdBoolean(database.support.PoteauRtVerticalite);
                PoteauEtiquetteSpinner.setSelectionByIdBoolean(database.support.PoteauRtEtiquette);
                PoteauTeteAppuiSpinner.setSelectionByIdBoolean(database.support.PoteauRtTeteAppui);
                PoteauPercussionSpinner.setSelectionByIdBoolean(database.support.PoteauRtPercussion);
                PoteauSecoussesSpinner.setSelectionByIdBoolean(database.support.PoteauRtSecousses);
                PoteauPointeCarreeSpinner.setSelectionByIdBoolean(database.support.PoteauRtPointeCarre);
                PoteauTeteSpinner.setSelectionByIdBoolean(database.support.PoteauRtTetePoteau);
                PoteauRemplacementAppuiSpinner.setSelectionByIdBoolean(database.support.PoteauRtRemplacementAppui);
                PoteauRenforcementAppuiSpinner.setSelectionByIdBoolean(database.support.PoteauRtRenforcementAppui);
                PoteauRecalageAppuiSpinner.setSelectionByIdBoolean(database.support.PoteauRtRecalageAppui);
                PoteauRtCommentaire.setText(database.support.PoteauRtCommentaire);
                // Three empty parts are used when nothing is stored, so each hypothesis spinner is
                // still given a value without splitting.
                String Hypothese[]={"","",""};
                // The -1 limit keeps trailing empty parts: "A-B-C" gives A, B, C and "A--" gives
                // A, "", "". A non-empty stored value needs at least two dashes, since fewer parts
                // make the reads of index 1 or 2 below throw ArrayIndexOutOfBoundsException. Parts
                // beyond the third are ignored.
                if(!database.support.PoteauHypoteseCalcul.equalsIgnoreCase(""))
                        Hypothese = database.support.PoteauHypoteseCalcul.split("-", -1);
                PoteauHypotese1Spinner.setSelectionByHypotese1(Hypothese[0]);
                PoteauHypotese2Spinner.setSelectionByHypotese2(Hypothese[1]);
                PoteauHypotese3Spinner.setSelectionByHypotese3(Hypothese[2]);
                PoteauVisuelSpinner.setSelectionByPoteauRtVisuel(Controller, database.support.PoteauRtVisuel);
                PoteauRtMilieuEnvironnantSpinner.setSelectionByPoteauRtMilieuEnvironnant(Controller, database.support.PoteauRtMilieuEnvironnant);
                PoteauRtVoisinageElectriqueSpinner.setSelectionByPoteauRtVoisinageElectrique(Controller, database.support.PoteauRtVoisinageElectrique);
                PoteauRtAppuiStrategiqueSpinner.setSelectionByPoteauRtAppuiStrategique(Controller, database.support.PoteauRtAppuiStrategique);
                PoteauRtInaccessibiliteVehiculeSpinner.setSelectionByPoteauRtInaccessibiliteVehicule(Controller, database.support.PoteauRtInaccessibiliteVehicule);
                PoteauBoitierOptiqueSpinner.setSelectionByPoteauBoitierOptique(Controller, database.support.PoteauBoitierOptique);
                PoteauOrientationSpinner.setSelectionByPoteauOrientation(Controller, database.support.PoteauOrientation);
                // The stored angle passes through Function.degToGrad before display, so the field
                // does not show the raw stored number.
                PoteauOrientationAngle.setText(String.valueOf(Function.degToGrad(database.support.PoteauOrientationAngle)));
                NumeroEditText.setText(database.support.numero);
                NumVoieEditText.setText(database.support.numVoie);
                VoieEditText.setText(database.support.voie);
                PoteauBranchementCuivre.setText(String.valueOf(database.support.PoteauBranchementCuivre));
                PoteauBranchementFibre.setText(String.valueOf(database.support.PoteauBranchementFibre));
                ObservationEditText.setText(database.support.Observation_2);
                if(database.support.getPoteauModele()   != null)
                        PoteauModeleNewTextView1.setText(database.support.getPoteauModele().modele);
                if(database.support.getPoteauRtModele() != null)
                        PoteauModeleNewTextView2.setText(database.support.getPoteauRtModele().modele);

                // One MasqueForm per masque and one AerienForm per aerien, each given its index
                // into the support's array. Both must keep the length and order of those arrays,
                // which the liaison handler relies on. An empty array yields no forms.
                MasqueForm = new MasqueForm[database.support.getMasques().length];
                for(int i=0; i<MasqueForm.length; i++)
                        MasqueForm[i] = new MasqueForm(this,i);
                AerienForm = new AerienForm[database.support.getAeriens().length];
                for(int i=0; i<AerienForm.length;i++)
                        AerienForm[i] = new AerienForm(this,i);

                // The form opens on tab 1 after all fields are filled.
                Onglets.setSelected(1);
                new EquipementShow(this);
                new ReservationShow(this);
                Rosace = new Rosace(this,(NewLinearLayout)Controller.findViewById(R.id.poteau_rosace));
                refreshSpinnerAerien();
                // Listeners are attached only when a project is open. Without one the stored
                // values are still shown, but the GPS, address and model buttons, the checkbox
                // handlers and the spinner handlers do nothing.
                if(database.projet != null){
                        GPSButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                        showGPSDialog();
                                }
                        });
                        AddressButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                        getAddress();
                                }
                        });
                        // Inside the anonymous listeners "this" is the listener, so the form is
                        // captured here for ModeleSelecteur and the new MasqueForm.
                        final SupportFormActivity supportForm=this;
                        PoteauModeleButton1.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                        new ModeleSelecteur(supportForm,PoteauModeleNewTextView1,1).show("Selectionnez un mod\u00e8le de poteau :");
                                }
                        });
                        PoteauModeleButton2.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                        new ModeleSelecteur(supportForm,PoteauModeleNewTextView2,2).show("Selectionnez un mod\u00e8le de poteau :");
                                }
                        });
                        PoteauRehausseCheckbox.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                        NewCheckBox checkBox = (NewCheckBox)v;
                                        // The flag is stored as 1 or 0, the same encoding the load
                                        // reads back, and it is written before the aerien forms
                                        // are refreshed. With no aeriens the loop does nothing.
                                        Database.getInstance().support.PoteauRehausse = checkBox.isChecked()?1:0;
                                        for(int i=0; i<AerienForm.length; i++){
                                                AerienForm[i].RefreshFTTableau();
                                        }; //rafraichir si modif du status
                                }
                        });
                        PoteauLiaisonCheckbox.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                        NewCheckBox checkBox = (NewCheckBox)v;
                                        Database database = Database.getInstance();
                                        // Once the liaison is set it cannot be undone here. A
                                        // click that unchecks the box is reverted, so the masque
                                        // added below is created only once per support. Any value
                                        // above 0 blocks, while the load above shows the box
                                        // checked only for exactly 1.
                                        if (database.support.PoteauLiaisonSouterraine > 0){
                                                checkBox.setChecked(true);
                                                return;
                                        }
                                        // On the first check, the flag is marked, then one masque
                                        // and its matching form are appended.
                                        database.support.PoteauLiaisonSouterraine=1;
                                        Masque masques[] = database.support.getMasques();
                                        // Arrays have a fixed size, so masques is rebuilt one
                                        // entry longer with the old entries copied in front. With
                                        // 3 masques, the new one lands at index 3, gets a random
                                        // id from SQLiteHelper and is tied to database.User.
                                        database.support.masques = new Masque[masques.length+1];
                                        System.arraycopy(masques, 0, database.support.masques, 0, masques.length);
                                        database.support.masques[masques.length] =  new Masque(SQLiteHelper.getRandomId(),0,database.getMasqueNomById(-1),"",12,10,"",1,database.User);
                                        MasqueForm masqueForms[]=MasqueForm;
                                        // MasqueForm grows the same way, and the new form gets
                                        // index masqueForms.length, the same index as the new
                                        // masque. This pairing holds only while MasqueForm has
                                        // exactly one entry per masque, as built on load.
                                        MasqueForm=new MasqueForm[database.support.masques.length];
                                        System.arraycopy(masqueForms, 0, MasqueForm, 0, masqueForms.length);
                                        MasqueForm[masqueForms.length]=new MasqueForm(supportForm,masqueForms.length);
                                        Onglets.setSelected(1);
                                }
                        });
                        // All three orientation spinners and the angle field feed the same
                        // changePoteauOrientation. These spinners have no skip flag, so their
                        // initial-selection callbacks also call it when the form opens.
                        PoteauOrientationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                        changePoteauOrientation();
                                }
                                public void onNothingSelected(AdapterView<?> arg0) {}
                        });
                        
                        PoteauOrientationAerien1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                        changePoteauOrientation();
                                }
                                public void onNothingSelected(AdapterView<?> arg0) {}
                        });
                        
                        PoteauOrientationAerien2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                        changePoteauOrientation();
                                }
                                public void onNothingSelected(AdapterView<?> arg0) {}
                        });
                        // This fires both when the angle field gains focus and when it loses it,
                        // so changePoteauOrientation runs on entering and on leaving the field.
                        PoteauOrientationAngle.setOnFocusChangeListener(new View.OnFocusChangeListener(){
                                public void onFocusChange(View v, boolean hasFocus) {
                                        changePoteauOrientation();
                                }
                        });

                        PoteauAppuiUtilisableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { //gerer le compte rendu
                                // Android also delivers onItemSelected for the spinner's initial
                                // selection once the listener is attached. This flag lets that
                                // first call pass untouched, so opening the form keeps the saved
                                // answers instead of overwriting them with the defaults below.
                                private boolean initPoteauAppuiUtilisableSpinner = false;
                                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                        if(initPoteauAppuiUtilisableSpinner == true){//pas au moment de l'initialisation
                                                // Positions 0 and 1 both turn the cell red and leave
                                                // the other answers alone. Only position 2 turns it
                                                // green and fills in defaults, the same colour rule
                                                // applied to the stored value on load.
                                                switch (PoteauAppuiUtilisableSpinner.getSelectedItemPosition()) {
                                                case 0:
                                                case 1:
                                                        PoteauAppuiUtilisableLayout.setBackgroundResource(R.drawable.cell_separateur_red);
                                                        break;
                                                case 2:
                                                        PoteauAppuiUtilisableLayout.setBackgroundResource(R.drawable.cell_separateur_green);//poteau utilisable
                                                        // Choosing position 2 overwrites these nine answers
                                                        // with 2 and the next three with 1, discarding what
                                                        // the user had entered in them.
                                                        PoteauERDFSpinner.setSelectionByIdBoolean(2);
                                                        PoteauFlambementSpinner.setSelectionByIdBoolean(2);
                                                        PoteauVerticaliteSpinner.setSelectionByIdBoolean(2);
                                                        PoteauEtiquetteSpinner.setSelectionByIdBoolean(2);
                                                        PoteauTeteAppuiSpinner.setSelectionByIdBoolean(2);
                                                        PoteauPercussionSpinner.setSelectionByIdBoolean(2);
                                                        PoteauSecoussesSpinner.setSelectionByIdBoolean(2);
                                                        PoteauPointeCarreeSpinner.setSelectionByIdBoolean(2);
                                                        PoteauTeteSpinner.setSelectionByIdBoolean(2);
                                                        PoteauProprietePriveeSpinner.setSelectionByIdBoolean(1);
                                                        PoteauSurplombSpinner.setSelectionByIdBoolean(1);
                                                        PoteauElagageSpinner.setSelectionByIdBoolean(1);
                                                        // The visuel default is the entry at index 1 of
                                                        // database.poteauRtVisuels, so that array needs at
                                                        // least two entries when position 2 is chosen.
                                                        PoteauVisuelSpinner.setSelectionByPoteauRtVisuel(Controller, database.poteauRtVisuels[1].id);
                                                        break;
                                                }
                                        }
                                        // The flag is set after the switch, so only the very first
                                        // callback is skipped and every later user choice is
                                        // handled.
                                        initPoteauAppuiUtilisableSpinner=true;
                                }
                                public void onNothingSelected(AdapterView<?> arg0) {}
                        });
                }
        }

}
