package valraro.netcom.software.activities.supports.form;
import android.view.View;
import android.widget.LinearLayout;

import valraro.netcom.software.ControllerActivity;
import lib.controller.MyActivity;
import lib.database.Aerien;
import lib.database.Database;
import lib.form.ImgView;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewSpinner;
import lib.rosace.Rosace;

import utils.Function;

public class SupportFormActivity extends MyActivity {

    private NewSpinner OperateurSpinner;

    private NewEditText NumeroEditText;
    private NewEditText TypeEditText;
    private NewSpinner ComplNumVoieSpinner;
    private NewEditText NumVoieEditText;
    private NewSpinner TypeVoieSpinner;
    private NewEditText VoieEditText;
    private NewSpinner SituationSpinner;
    private NewSpinner ProfondeurSpinner;
    private NewEditText ObservationEditText;
    private NewCheckBox ACreerCheckbox;
    private NewSpinner PoteauReseauSpinner;
    private NewSpinner PoteauFTTHSpinner;

    private NewSpinner PoteauHypotese1Spinner;
    private NewSpinner PoteauHypotese2Spinner;
    private NewSpinner PoteauHypotese3Spinner;

    private NewEditText PoteauBranchementCuivre;
    private NewEditText PoteauBranchementFibre;

    private NewSpinner PoteauPercussionSpinner;
    private NewSpinner PoteauSecoussesSpinner;
    private NewSpinner PoteauPointeCarreeSpinner;
    private NewSpinner PoteauTeteSpinner;

    private NewSpinner PoteauAppuiUtilisableSpinner;
    private NewSpinner PoteauRemplacementAppuiSpinner;
    private NewSpinner PoteauRenforcementAppuiSpinner;
    private NewSpinner PoteauRecalageAppuiSpinner;

    private NewCheckBox PoteauCreationAeroSouterrainCheckbox;
    private NewCheckBox PoteauInstallationLovageCheckbox;

    private NewSpinner PoteauProprietePriveeSpinner;
    private NewSpinner PoteauSurplombSpinner;
    private NewSpinner PoteauElagageSpinner;
    private NewSpinner PoteauERDFSpinner;
    private NewSpinner PoteauFlambementSpinner;
    private NewSpinner PoteauVerticaliteSpinner;
    private NewSpinner PoteauEtiquetteSpinner;
    private NewSpinner PoteauTeteAppuiSpinner;

    private NewSpinner PoteauVisuelSpinner;
    private NewSpinner PoteauRtMilieuEnvironnantSpinner;
    private NewSpinner PoteauRtVoisinageElectriqueSpinner;
    private NewSpinner PoteauRtAppuiStrategiqueSpinner;
    private NewSpinner PoteauRtInaccessibiliteVehiculeSpinner;
    private NewSpinner PoteauBoitierOptiqueSpinner;

    private NewEditText PoteauRtCommentaire;

    private NewSpinner PoteauOrientationSpinner;
    private NewEditText PoteauOrientationAngle;
    private NewSpinner PoteauOrientationAerien1Spinner;
    private NewSpinner PoteauOrientationAerien2Spinner;

    public LinearLayout PoteauOrientationAeriensLayout;
    public LinearLayout PoteauOrientationAerien2Layout;

    private NewEditText Implantation1EditText;
    private NewEditText Implantation2EditText;
    private NewEditText Implantation3EditText;
    private NewEditText Implantation4EditText;

    private NewSpinner ChambreEtatSpinner;

    public Rosace Rosace;

    /**
     * This derives the pole orientation in degrees from the mode spinner: 0 uses one aerial, 1
     * uses the bisector of two aerials, and 2 uses a typed angle. It also shows or hides the
     * matching layouts. Any other position leaves the orientation at 0.
     */
    public void changePoteauOrientation() {
        if(PoteauOrientationSpinner == null) return;

        final Database db = Database.getInstance();
        int orientation = 0;

        switch(PoteauOrientationSpinner.getSelectedItemPosition()) {
            case 0:
                PoteauOrientationAeriensLayout.setVisibility(View.VISIBLE);
                PoteauOrientationAerien2Layout.setVisibility(View.GONE);
                if(PoteauOrientationAerien1Spinner.getTrueSelectedItemPosition() != -1) {
                    // The spinner's true position is used directly as an index into getAeriens(),
                    // so the adapter order must match that array.
                    Aerien aerien = db.support.getAeriens()[PoteauOrientationAerien1Spinner.getTrueSelectedItemPosition()];
                    if(aerien != null) {
                        orientation = aerien.Angle;
                    }
                }
                break;
            case 1:
                PoteauOrientationAeriensLayout.setVisibility(View.VISIBLE);
                PoteauOrientationAerien2Layout.setVisibility(View.VISIBLE);
                if(PoteauOrientationAerien1Spinner.getTrueSelectedItemPosition() != -1 && PoteauOrientationAerien2Spinner.getTrueSelectedItemPosition() != -1) {
                    Aerien aerien1 = db.support.getAeriens()[PoteauOrientationAerien1Spinner.getTrueSelectedItemPosition()];
                    Aerien aerien2 = db.support.getAeriens()[PoteauOrientationAerien2Spinner.getTrueSelectedItemPosition()];
                    if(aerien1 != null && aerien2 != null) {
                        // orientation opposite to the bisector of the two aerial angles
                        int angle = aerien1.Angle - aerien2.Angle;
                        // Integer division runs before Math.round, so odd differences truncate
                        // toward zero. Example: angles 30 and 90 give angle -60, then -30 + 90 =
                        // 60; swapped as 90 and 30, they give 60, which the angle > 0 step turns
                        // into 240.
                        orientation = Function.degres0to360(Math.round(angle / 2 + aerien2.Angle));
                        // When the two angles are more than 180 apart, the midpoint lands on the
                        // far side and is turned half a turn. Example: 350 and 10 give angle 340,
                        // then 170 + 10 = 180, which becomes 0 here and 180 after the next step.
                        if(Math.abs(angle) > 180) {
                            orientation = Function.degres0to360(orientation - 180);
                        }
                        if(angle > 0) {
                            orientation = Function.degres0to360(orientation + 180);
                        }
                    }
                }
                break;
            case 2:
                PoteauOrientationAeriensLayout.setVisibility(View.GONE);
                PoteauOrientationAerien2Layout.setVisibility(View.VISIBLE);
                String angle = PoteauOrientationAngle.getText().toString();
                int degres = 0;
                if(angle.length() > 0)
                    degres = Integer.parseInt(angle, 10);
                orientation = Function.gradToDeg(degres);
                break;
        }

        // The orientation mode is stored even when no angle could be derived, in which case the
        // angle stays 0.
        db.support.PoteauOrientation = PoteauOrientationSpinner.getPoteauOrientation(Controller);

        db.support.PoteauOrientationAngle = orientation;

        // The aerial ids are written only for a selected spinner. With no selection, the
        // previously stored id is left in place.
        if(PoteauOrientationAerien1Spinner.getTrueSelectedItemPosition() != -1)
            db.support.PoteauOrientationAerien1 = db.support.getAeriens()[PoteauOrientationAerien1Spinner.getTrueSelectedItemPosition()].id;

        if(PoteauOrientationAerien2Spinner.getTrueSelectedItemPosition() != -1)
            db.support.PoteauOrientationAerien2 = db.support.getAeriens()[PoteauOrientationAerien2Spinner.getTrueSelectedItemPosition()].id;

        PoteauOrientationAngle.setText(String.valueOf(Function.degToGrad(orientation)));
        // The name Rosace resolves to the field, not the type, because Java prefers a variable
        // over a type with the same name. This runs after db.support is updated, so it reads the
        // new angle.
        Rosace.RefreshAnglePoteau();

    }

    /**
     * This rebuilds both aerial adapters from the current aerial list and restores each stored
     * selection by id. An id whose aerial no longer exists is reset to 0. The orientation is then
     * recomputed from the restored selection.
     */
    public void refreshSpinnerAerien() {
        final Database db = Database.getInstance();
        // This returns early when either spinner is not set, before anything is touched.
        if(PoteauOrientationAerien1Spinner == null || PoteauOrientationAerien2Spinner == null) return;

        PoteauOrientationAerien1Spinner.setPoteauAerienAdapter(Controller);
        PoteauOrientationAerien2Spinner.setPoteauAerienAdapter(Controller);

        Aerien orientationAerien1 = db.support.getAerienById(db.support.PoteauOrientationAerien1);
        Aerien orientationAerien2 = db.support.getAerienById(db.support.PoteauOrientationAerien2);
        if (orientationAerien1 == null)
            db.support.PoteauOrientationAerien1 = 0;
        else
            PoteauOrientationAerien1Spinner.setSelectionByAerien(Controller, orientationAerien1);

        if (orientationAerien2 == null)
            db.support.PoteauOrientationAerien2 = 0;
        else
            PoteauOrientationAerien2Spinner.setSelectionByAerien(Controller, orientationAerien2);

        // This recomputes and stores the orientation, because restoring the selections does not
        // update db.support by itself.
        changePoteauOrientation();
    }
    //END onglet : orientation poteau




    //SYNC
    public void SyncJsonUpload()
    {
        // This dispatches on the support type id, 1 to 5. Any other id uploads nothing.
        switch (Database.getInstance().support.getSupportType().id)
        {
            case 1:
                SyncJsonChambre();
                break;
            case 2:
                SyncJsonPoteauFT();
                break;
            case 3:
                SyncJsonPoteauEnedis();
                break;
            case 4:
                SyncJsonFacadeEnedis();
                break;
            case 5:
                SyncJsonBAL();
                break;
        }
    }

    public void SyncJsonChambre() {
        Database db = Database.getInstance();
        // A latitude or longitude of exactly 0.0 is treated as not set. When validation fails,
        // only the error dialog is shown, and neither db.support nor the server is changed.
        if(db.projet == null || db.support.lat == 0.0d || db.support.lng == 0.0d || NumeroEditText.getText().length() == 0 || TypeEditText.getText().length() == 0 || NumVoieEditText.getText().length() == 0 || VoieEditText.getText().length() == 0 || SituationSpinner.getTrueSelectedItemPosition() == -1 || TypeVoieSpinner.getTrueSelectedItemPosition() == -1 || ProfondeurSpinner.getTrueSelectedItemPosition() == -1) {
            Controller.createErrorDialog("Erreur", "Les champs munis de * sont obligatoires.");
        }else {
            db.support.numero = NumeroEditText.getText().toString();
            db.support.chambreType = TypeEditText.getText().toString();
            db.support.numVoie = NumVoieEditText.getText().toString();
            db.support.voie = VoieEditText.getText().toString();
            db.support.operateur = OperateurSpinner.getOperateurSelected();

            db.support.ChambrePhotoImplantationText1 = Implantation1EditText.getText().toString();
            db.support.ChambrePhotoImplantationText2 = Implantation2EditText.getText().toString();
            db.support.ChambrePhotoImplantationText3 = Implantation3EditText.getText().toString();
            db.support.ChambrePhotoImplantationText4 = Implantation4EditText.getText().toString();

            db.support.Observation_2 = ObservationEditText.getText().toString();
            db.support.aCreer = ACreerCheckbox.isChecked();

            db.support.complNumVoie = null;
            // The street number complement is optional and is stored as null when nothing is
            // selected.
            if (ComplNumVoieSpinner.getTrueSelectedItemPosition() != -1)
                db.support.complNumVoie = db.complNumVoies[ComplNumVoieSpinner.getTrueSelectedItemPosition()];

            db.support.typeVoie = db.typeVoies[TypeVoieSpinner.getTrueSelectedItemPosition()];
            db.support.situation = db.situations[SituationSpinner.getTrueSelectedItemPosition()];
            db.support.chambreProfondeur = db.chambreProfondeurs[ProfondeurSpinner.getTrueSelectedItemPosition()];
            // Unlike the other spinners, this uses the raw position without a -1 check, so the
            // state list is indexed from position 0.
            db.support.chambreEtat = db.chambreEtat[ChambreEtatSpinner.getSelectedItemPosition()].nom;

            // An empty base64 string means there is no image for that id. In that case the
            // previously stored photo is kept rather than cleared. Id 2 is the implantation photo
            // and id 1 the top view.
            String img_base64 = getImgBase64ById(2);
            if (!img_base64.equals("")) db.support.ChambrePhotoImplantation64 = img_base64;

            img_base64 = getImgBase64ById(1);
            if (!img_base64.equals("")) db.support.ChambrePhotoDessus64 = img_base64;

            img_base64 = getImgBase64ById(3);
            if (!img_base64.equals("")) db.support.ChambrePhoto164 = img_base64;
            img_base64 = getImgBase64ById(4);
            if (!img_base64.equals("")) db.support.ChambrePhoto264 = img_base64;
            img_base64 = getImgBase64ById(5);
            if (!img_base64.equals("")) db.support.ChambrePhoto364 = img_base64;
            img_base64 = getImgBase64ById(6);
            if (!img_base64.equals("")) db.support.ChambrePhoto464 = img_base64;
            img_base64 = getImgBase64ById(7);
            if (!img_base64.equals("")) db.support.ChambrePhoto564 = img_base64;
            img_base64 = getImgBase64ById(8);
            if (!img_base64.equals("")) db.support.ChambrePhoto664 = img_base64;

            // mask photos: ids 101..114 map to positions 1..14
            for (int i = 101; i <= 114; i++) {
                img_base64 = getImgBase64ById(i);
                if (!img_base64.equals("")) {
                    // For example, id 101 gives position 1 and id 114 gives position 14. Only the
                    // first mask with that position receives the photo. A photo with no matching
                    // mask is not stored.
                    final int pos = i - 101 + 1;
                    for (int j = 0; j < db.support.getMasques().length; j++) {
                        if (db.support.getMasques()[j].Position == pos) {
                            db.support.getMasques()[j].Photo64 = img_base64;
                            break;
                        }
                    }
                }
            }

            // This is called only after every field and photo has been copied into db.support.
            this.uploadSync(null);
        }
    }

    public void SyncJsonPoteauFT() {
        Database db = Database.getInstance();
        if(db.projet == null || db.support.lat == 0.0d || db.support.lng == 0.0d || db.support.getPoteauModele() == null || NumeroEditText.getText().length() == 0 ||  NumVoieEditText.getText().length() == 0 || VoieEditText.getText().length() == 0
                || SituationSpinner.getTrueSelectedItemPosition() == -1 || TypeVoieSpinner.getTrueSelectedItemPosition() == -1 || PoteauReseauSpinner.getTrueSelectedItemPosition() == -1 || PoteauFTTHSpinner.getTrueSelectedItemPosition() == -1
                || PoteauRtMilieuEnvironnantSpinner.getSelectedItemPosition() == 0) {
            Controller.createErrorDialog("Erreur", "Les champs munis de * sont obligatoires. Pensez à vérifier l'onglet \"Reconnaissance/Travaux\".");
        }
        else {
            db.support.numero = NumeroEditText.getText().toString();
            db.support.poteauReseau = db.poteauReseaux[PoteauReseauSpinner.getTrueSelectedItemPosition()];
            // This stores the raw spinner position, not a looked-up entry.
            db.support.PoteauFtth = PoteauFTTHSpinner.getSelectedItemPosition();
            // This joins the three hypotheses with dashes, in the order 1, 2, 3.
            db.support.PoteauHypoteseCalcul = PoteauHypotese1Spinner.getHypotese1() + "-" + PoteauHypotese2Spinner.getHypotese2() + "-" + PoteauHypotese3Spinner.getHypotese3();

            // An empty field is stored as 0. Text that is not a base-10 integer throws
            // NumberFormatException before the upload starts.
            db.support.PoteauBranchementCuivre = PoteauBranchementCuivre.getText().toString().length() > 0 ? Integer.parseInt(PoteauBranchementCuivre.getText().toString(), 10): 0;
            db.support.PoteauBranchementFibre = PoteauBranchementFibre.getText().toString().length() > 0 ? Integer.parseInt(PoteauBranchementFibre.getText().toString(), 10): 0;

            db.support.operateur = OperateurSpinner.getOperateurSelected();
            db.support.situation = db.situations[SituationSpinner.getTrueSelectedItemPosition()];

            db.support.numVoie = NumVoieEditText.getText().toString();
            db.support.complNumVoie = null;
            if(ComplNumVoieSpinner.getTrueSelectedItemPosition() != -1)
                db.support.complNumVoie = db.complNumVoies[ComplNumVoieSpinner.getTrueSelectedItemPosition()];
            db.support.typeVoie = db.typeVoies[TypeVoieSpinner.getTrueSelectedItemPosition()];
            db.support.voie = VoieEditText.getText().toString();


            db.support.Observation_2 = ObservationEditText.getText().toString();
            db.support.aCreer = ACreerCheckbox.isChecked();

            db.support.PoteauCreationAeroSouterrain = PoteauCreationAeroSouterrainCheckbox.isChecked() ? 1 : 0;
            db.support.PoteauInstallationLovage = PoteauInstallationLovageCheckbox.isChecked() ? 1: 0;

            db.support.PoteauRtProprietePrivee = PoteauProprietePriveeSpinner.getSelectedItemPosition();
            db.support.PoteauRtSurplomb = PoteauSurplombSpinner.getSelectedItemPosition();
            db.support.PoteauRtElagage = PoteauElagageSpinner.getSelectedItemPosition();
            db.support.PoteauRtErdf = PoteauERDFSpinner.getSelectedItemPosition();
            db.support.PoteauRtFlambement = PoteauFlambementSpinner.getSelectedItemPosition();
            db.support.PoteauRtVerticalite = PoteauVerticaliteSpinner.getSelectedItemPosition();
            db.support.PoteauRtEtiquette = PoteauEtiquetteSpinner.getSelectedItemPosition();
            db.support.PoteauRtTeteAppui = PoteauTeteAppuiSpinner.getSelectedItemPosition();

            db.support.PoteauRtPercussion = PoteauPercussionSpinner.getSelectedItemPosition();
            db.support.PoteauRtSecousses = PoteauSecoussesSpinner.getSelectedItemPosition();
            db.support.PoteauRtPointeCarre = PoteauPointeCarreeSpinner.getSelectedItemPosition();
            db.support.PoteauRtTetePoteau = PoteauTeteSpinner.getSelectedItemPosition();

            db.support.PoteauRtAppuiUtilisable = PoteauAppuiUtilisableSpinner.getSelectedItemPosition();
            db.support.PoteauRtRemplacementAppui = PoteauRemplacementAppuiSpinner.getSelectedItemPosition();
            db.support.PoteauRtRenforcementAppui = PoteauRenforcementAppuiSpinner.getSelectedItemPosition();
            db.support.PoteauRtRecalageAppui = PoteauRecalageAppuiSpinner.getSelectedItemPosition();

            db.support.PoteauRtVisuel = PoteauVisuelSpinner.getPoteauRtVisuel(Controller);
            db.support.PoteauRtMilieuEnvironnant = PoteauRtMilieuEnvironnantSpinner.getPoteauRtMilieuEnvironnant(Controller);
            db.support.PoteauRtVoisinageElectrique = PoteauRtVoisinageElectriqueSpinner.getPoteauRtVoisinageElectrique(Controller);
            db.support.PoteauRtAppuiStrategique = PoteauRtAppuiStrategiqueSpinner.getPoteauRtAppuiStrategique(Controller);
            db.support.PoteauRtInaccessibiliteVehicule = PoteauRtInaccessibiliteVehiculeSpinner.getPoteauRtInaccessibiliteVehicule(Controller);
            db.support.PoteauBoitierOptique = PoteauBoitierOptiqueSpinner.getPoteauBoitierOptique(Controller);

            db.support.PoteauRtCommentaire = PoteauRtCommentaire.getText().toString();

            // The rosace image is read from rosace.png in the storage directory, not from an image
            // view.
            String img_base64 = ImgView.getBase64(ControllerActivity.getStorageDirectory(), "rosace.png");
            if(!img_base64.equals("")) db.support.PoteauRosace64 = img_base64;

            img_base64 = getImgBase64ById(201);
            if(!img_base64.equals("")) db.support.PoteauPhoto164 = img_base64;
            // Photos 201 and 202 also carry a drawing layer, which is stored separately.
            img_base64 = getDessinBase64ById(201);
            if(!img_base64.equals("")) db.support.PoteauPhoto1Dessin64 = img_base64;

            img_base64 = getImgBase64ById(202);
            if(!img_base64.equals("")) db.support.PoteauPhoto264 = img_base64;
            img_base64 = getDessinBase64ById(202);
            if(!img_base64.equals("")) db.support.PoteauPhoto2Dessin64 = img_base64;

            img_base64 = getImgBase64ById(203);
            if(!img_base64.equals("")) db.support.PoteauPhoto364 = img_base64;
            img_base64 = getImgBase64ById(204);
            if(!img_base64.equals("")) db.support.PoteauPhoto464 = img_base64;
            img_base64 = getImgBase64ById(205);
            if(!img_base64.equals("")) db.support.PoteauPhoto564 = img_base64;
            img_base64 = getImgBase64ById(206);
            if(!img_base64.equals("")) db.support.PoteauPhoto664 = img_base64;
            img_base64 = getImgBase64ById(207);
            if(!img_base64.equals("")) db.support.PoteauPhoto764 = img_base64;
            img_base64 = getImgBase64ById(208);
            if(!img_base64.equals("")) db.support.PoteauPhoto864 = img_base64;
            img_base64 = getImgBase64ById(209);
            if(!img_base64.equals("")) db.support.PoteauPhoto964 = img_base64;

            img_base64 = getImgBase64ById(210);
            if(!img_base64.equals("")) db.support.PoteauPhoto1064 = img_base64;
            img_base64 = getImgBase64ById(211);
            if(!img_base64.equals("")) db.support.PoteauPhoto1164 = img_base64;
            img_base64 = getImgBase64ById(212);
            if(!img_base64.equals("")) db.support.PoteauPhoto1264 = img_base64;

            // mask photos: ids 101..114 map to positions 1..14
            for (int i = 101; i <= 114; i++) {
                img_base64 = getImgBase64ById(i);
                if (!img_base64.equals("")) {
                    final int pos = i - 101 + 1;
                    for (int j = 0; j < db.support.getMasques().length; j++) {
                        if (db.support.getMasques()[j].Position == pos) {
                            db.support.getMasques()[j].Photo64 = img_base64;
                            break;
                        }
                    }
                }
            }

            // arrow photos of aerials: ids 401..414 map to aerial numbers 1..14
            for(int i = 401; i <= 414; i++) {
                img_base64 = getImgBase64ById(i);
                if(!img_base64.equals("")) {
                    final int pos = i - 401 + 1;
                    for (int j = 0; j < db.support.getAeriens().length; j++) {
                        if(db.support.getAeriens()[j].Numero == pos) {
                            // Only the first sheet of the matching aerial receives the arrow
                            // photo, so that aerial must have at least one sheet. Example: id 403
                            // goes to the aerial numbered 3.
                            db.support.getAeriens()[j].getNappes()[0].getNappeDetail().PhotoFleches64 = img_base64;
                            break;
                        }
                    }
                }
            }
            // This runs only when every required pole field passed the check above.
            this.uploadSync(null);
        }
    }
    //END SYNC
}
