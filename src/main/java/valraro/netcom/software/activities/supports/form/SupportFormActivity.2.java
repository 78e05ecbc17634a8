package valraro.netcom.software.activities.supports.form;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import valraro.netcom.software.R;

import lib.aerien.AerienForm;
import lib.controller.MyActivity;
import lib.database.Database;
import lib.equipement.EquipementShow;
import lib.form.ImgView;
import lib.form.NewButton;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewImageButton;
import lib.form.NewRelativeLayout;
import lib.form.NewSpinner;
import lib.form.NewTextView;
import lib.form.Onglets;
import lib.masque.MasqueForm;
import lib.reservation.ReservationShow;

public class SupportFormActivity  extends MyActivity {

    public Onglets Onglets;

    private NewSpinner SituationSpinner;
    private NewSpinner OperateurSpinner;
    private NewSpinner ComplNumVoieSpinner;
    private NewSpinner TypeVoieSpinner;
    private NewTextView VilleNewTextView;
    private NewEditText NumeroEditText;
    private NewEditText NumVoieEditText;
    private NewEditText VoieEditText;
    private NewTextView GPSLatTextView;
    private NewTextView GPSLngTextView;

    private NewSpinner ProfondeurSpinner;
    private NewSpinner ChambreEtatSpinner;
    private NewSpinner Masque1Spinner;
    private NewSpinner Masque2Spinner;
    private NewSpinner Masque3Spinner;
    private NewSpinner Masque4Spinner;
    private NewSpinner Masque5Spinner;
    private NewSpinner Masque6Spinner;
    private NewSpinner Masque7Spinner;
    private NewSpinner Masque8Spinner;
    private NewSpinner Masque9Spinner;
    private NewSpinner Masque10Spinner;
    private NewSpinner Masque11Spinner;
    private NewSpinner Masque12Spinner;
    private NewSpinner Masque13Spinner;
    private NewSpinner Masque14Spinner;

    private NewButton AddressButton;
    private NewImageButton GPSButton;

    public ImgView[] Photos;

    private NewCheckBox ACreerCheckbox;
    private NewEditText TypeEditText;
    private NewEditText Implantation1EditText;
    private NewEditText Implantation2EditText;
    private NewEditText Implantation3EditText;
    private NewEditText Implantation4EditText;

    private NewEditText ObservationEditText;

    public LinearLayout EquipementLinearLayout;
    public LinearLayout ReservationLinearLayout;
    public MasqueForm[] MasqueForm;
    public LinearLayout MasqueLinearLayout;

    public AerienForm[] AerienForm;

    /**
     * Ordinary method, not a constructor despite its name, because of the void return type. It
     * must be called explicitly. It builds the chamber form and fills it from database.support, so
     * database.support must already be set.
     */
    public void ChambreForm() {
        Database database = Database.getInstance();
        // The layout must be inflated before any findViewById call below. Otherwise every lookup
        // returns null and the casts and setters that follow throw.
        Controller.setContentView(R.layout.chambre_form);

        // This field has the same name as its type. Java still resolves "new Onglets" to the
        // class, so both uses compile.
        this.Onglets = new Onglets(Controller, (LinearLayout) Controller.findViewById(R.id.chambre_onglets_layout));

        // Tab ids run 1 to 4. Onglets.setSelected(1) at the end of this method uses the same
        // numbering to open "Informations".
        this.Onglets
                .addOnglet(1, "Informations", (LinearLayout) Controller.findViewById(R.id.chambre_informations))
                .addOnglet(2, "Vues", (LinearLayout) Controller.findViewById(R.id.chambre_vues))
                .addOnglet(3, "Equipements", (LinearLayout) Controller.findViewById(R.id.chambre_equipements))
                .addOnglet(4, "Réservations/Observations", (LinearLayout) Controller.findViewById(R.id.chambre_observations));

        SituationSpinner = (NewSpinner) Controller.findViewById(R.id.chambre_situation);
        OperateurSpinner = (NewSpinner) Controller.findViewById(R.id.chambre_proprietaire);
        ComplNumVoieSpinner = (NewSpinner) Controller.findViewById(R.id.chambre_compl_num_voie);
        TypeVoieSpinner = (NewSpinner) Controller.findViewById(R.id.chambre_type_voie);

        ProfondeurSpinner = (NewSpinner) Controller.findViewById(R.id.chambre_profondeur);
        ChambreEtatSpinner = (NewSpinner) Controller.findViewById(R.id.chambre_etat);
        Masque1Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_1);
        Masque2Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_2);
        Masque3Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_3);
        Masque4Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_4);
        Masque5Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_5);
        Masque6Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_6);
        Masque7Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_7);
        Masque8Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_8);
        Masque9Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_9);
        Masque10Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_10);
        Masque11Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_11);
        Masque12Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_12);
        Masque13Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_13);
        Masque14Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_14);

        ACreerCheckbox = (NewCheckBox) Controller.findViewById(R.id.chambre_a_creer);
        NumVoieEditText = (NewEditText) Controller.findViewById(R.id.chambre_num_voie);
        TypeEditText = (NewEditText) Controller.findViewById(R.id.chambre_type);
        VoieEditText = (NewEditText) Controller.findViewById(R.id.chambre_voie);
        Implantation1EditText = (NewEditText) Controller.findViewById(R.id.chambre_implantation_text_1);
        Implantation2EditText = (NewEditText) Controller.findViewById(R.id.chambre_implantation_text_2);
        Implantation3EditText = (NewEditText) Controller.findViewById(R.id.chambre_implantation_text_3);
        Implantation4EditText = (NewEditText) Controller.findViewById(R.id.chambre_implantation_text_4);
        ObservationEditText = (NewEditText) Controller.findViewById(R.id.chambre_observations_2);

        // This is the same view registered as the content of tab 3 above, so equipment rows end up
        // inside the "Equipements" tab.
        EquipementLinearLayout = (LinearLayout) Controller.findViewById(R.id.chambre_equipements);
        ReservationLinearLayout = (LinearLayout) Controller.findViewById(R.id.chambre_reservations);

        MasqueLinearLayout = (LinearLayout) Controller.findViewById(R.id.chambre_parent_linearlayout);

        NumeroEditText = (NewEditText) Controller.findViewById(R.id.chambre_numero);
        VilleNewTextView = (NewTextView) Controller.findViewById(R.id.chambre_ville);
        AddressButton = (NewButton) Controller.findViewById(R.id.chambre_address_button);
        GPSLatTextView = (NewTextView) Controller.findViewById(R.id.chambre_gps_lat);
        GPSLngTextView = (NewTextView) Controller.findViewById(R.id.chambre_gps_lng);
        GPSButton = (NewImageButton) Controller.findViewById(R.id.chambre_gps_button);

        // There are eight photo slots. The third argument is always the array index plus one, so
        // Photos[0] gets 1 and Photos[7] gets 8.
        Photos = new ImgView[8];
        Photos[0] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.chambre_dessus), 1);
        Photos[1] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.chambre_implantation), 2);
        Photos[2] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.chambre_photos_1), 3);
        Photos[3] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.chambre_photos_2), 4);
        Photos[4] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.chambre_photos_3), 5);
        Photos[5] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.chambre_photos_4), 6);
        Photos[6] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.chambre_photos_5), 7);
        Photos[7] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.chambre_photos_6), 8);

        // Adapters are attached before any setSelectionBy... call below, because selecting by id
        // needs the spinner's items to be loaded.
        SituationSpinner.setSituationAdapter(Controller);
        OperateurSpinner.setOperateurAdapter(Controller);
        ComplNumVoieSpinner.setComplNumVoieAdapter(Controller);
        TypeVoieSpinner.setTypeVoieAdapter(Controller);

        ProfondeurSpinner.setProfondeurAdapter(Controller);
        ChambreEtatSpinner.setChambreEtatAdapter(Controller);
        Masque1Spinner.setMasqueNomAdapter(Controller);
        Masque2Spinner.setMasqueNomAdapter(Controller);
        Masque3Spinner.setMasqueNomAdapter(Controller);
        Masque4Spinner.setMasqueNomAdapter(Controller);
        Masque5Spinner.setMasqueNomAdapter(Controller);
        Masque6Spinner.setMasqueNomAdapter(Controller);
        Masque7Spinner.setMasqueNomAdapter(Controller);
        Masque8Spinner.setMasqueNomAdapter(Controller);
        Masque9Spinner.setMasqueNomAdapter(Controller);
        Masque10Spinner.setMasqueNomAdapter(Controller);
        Masque11Spinner.setMasqueNomAdapter(Controller);
        Masque12Spinner.setMasqueNomAdapter(Controller);
        Masque13Spinner.setMasqueNomAdapter(Controller);
        Masque14Spinner.setMasqueNomAdapter(Controller);

        // Coordinates are written as plain concatenation. A null lat or lng shows up as the text
        // "null".
        GPSLatTextView.setText("Lat * : " + database.support.lat);
        GPSLngTextView.setText("Lng * : " + database.support.lng);

        // Each reference field is optional. When it is null the matching spinner or text keeps its
        // default state instead of throwing on ".id".
        if (database.support.getProprietaire() != null) {
            OperateurSpinner.setSelectionByIdOperateur(Controller, database.support.getProprietaire().id);
        }

        if (database.support.getSituation() != null) {
            SituationSpinner.setSelectionByIdSituation(Controller, database.support.getSituation().id);
        }

        if (database.support.getTypeVoie() != null) {
            TypeVoieSpinner.setSelectionByIdTypeVoie(Controller, database.support.getTypeVoie().id);
        }

        if (database.support.getVille() != null) {
            VilleNewTextView.setText(database.support.getVille().toString());
        }

        if (database.support.getChambreProfondeur() != null) {
            ProfondeurSpinner.setSelectionByIdProfondeur(Controller, database.support.getChambreProfondeur().id);
        }

        if (database.support.getComplNumVoie() != null) {
            ComplNumVoieSpinner.setSelectionByIdComplNumVoie(Controller, database.support.getComplNumVoie().id);
        }

        // Unlike the fields above, chambreEtat and the text values are passed through without a
        // null check.
        ChambreEtatSpinner.setSelectionByChambreEtat(Controller, database.support.chambreEtat);
        NumeroEditText.setText(database.support.numero);
        NumVoieEditText.setText(database.support.numVoie);
        TypeEditText.setText(database.support.chambreType);
        VoieEditText.setText(database.support.voie);
        Implantation1EditText.setText(database.support.ChambrePhotoImplantationText1);
        Implantation2EditText.setText(database.support.ChambrePhotoImplantationText2);
        Implantation3EditText.setText(database.support.ChambrePhotoImplantationText3);
        Implantation4EditText.setText(database.support.ChambrePhotoImplantationText4);
        ObservationEditText.setText(database.support.Observation_2);
        ACreerCheckbox.setChecked(database.support.aCreer);

        // The array length is fixed here from the current mask count. An empty mask list leaves it
        // at length zero, and the loop below does nothing.
        MasqueForm = new MasqueForm[database.support.getMasques().length];

        // For each mask, the spinner selection is set before its MasqueForm is built, so the form
        // is created after that selection.
        for (int i = 0; i < MasqueForm.length; i++) {
            SpinnerMasqueNomSetSelection(database.support.getMasques()[i]);
            // Same name for field and type. "new MasqueForm" still refers to the class.
            MasqueForm[i] = new MasqueForm(this, i);
        }

        // Starts as an empty array rather than null, so code reading AerienForm sees length zero
        // instead of a null reference.
        this.AerienForm = new AerienForm[0];

        // All click and selection listeners are attached only when a projet is loaded. Without
        // one, the GPS and address buttons and the fourteen mask spinners react to nothing.
        if (database.projet != null) {
            GPSButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGPSDialog();
                }
            });

            AddressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAddress();
                }
            });

            // Mask numbers passed to MasqueSelectedItemSpinner are 1-based (1 to 14), unlike the
            // 0-based MasqueForm index. Each handler reads getTrueSelectedItemPosition() and
            // ignores the position argument. Android can deliver onItemSelected for the current
            // selection once the spinner is laid out, so this can run without user input after the
            // selections made above.
            Masque1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(1, Masque1Spinner.getTrueSelectedItemPosition());
                }

                // Clearing the selection is deliberately ignored.
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            Masque2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(2, Masque2Spinner.getTrueSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            Masque3Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(3, Masque3Spinner.getTrueSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            Masque4Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(4, Masque4Spinner.getTrueSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            Masque5Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(5, Masque5Spinner.getTrueSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            Masque6Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(6, Masque6Spinner.getTrueSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            Masque7Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(7, Masque7Spinner.getTrueSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            Masque8Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(8, Masque8Spinner.getTrueSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            Masque9Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(9, Masque9Spinner.getTrueSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });


            Masque10Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(10, Masque10Spinner.getTrueSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            Masque11Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(11, Masque11Spinner.getTrueSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            Masque12Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(12, Masque12Spinner.getTrueSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            Masque13Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(13, Masque13Spinner.getTrueSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            Masque14Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    MasqueSelectedItemSpinner(14, Masque14Spinner.getTrueSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }

        // Called after every field is filled so the first tab opens showing loaded data.
        Onglets.setSelected(1);

        // Built after the layouts and form arrays above are assigned, since it receives this
        // activity whose fields are public.
        new EquipementShow(this);

        // Same ordering as EquipementShow. ReservationLinearLayout is assigned before this call.
        new ReservationShow(this);
    }
}
