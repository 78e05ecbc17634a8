package valraro.netcom.software.activities.supports.form;

import valraro.netcom.software.ControllerActivity;
import lib.controller.MyActivity;
import lib.database.Aerien;
import lib.database.Database;
import lib.database.Masque;
import lib.form.ImgView;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewSpinner;

public class SupportFormActivity extends MyActivity {
    private NewEditText NumeroEditText;
    private NewEditText NumeroOperateur;
    private NewEditText NumVoieEditText;
    private NewEditText VoieEditText;
    private NewSpinner ComplNumVoieSpinner;
    private NewSpinner TypeVoieSpinner;
    private NewSpinner SituationSpinner;
    private NewCheckBox PoteauBandeauVertCheckbox;
    private NewCheckBox PoteauCalculeCheckbox;
    private NewCheckBox PoteauCreationAeroSouterrainCheckbox;
    private NewCheckBox PoteauInstallationLovageCheckbox;
    private NewSpinner PoteauAppuiUtilisableSpinner;
    private NewSpinner PoteauEtatSpinner;
    private NewSpinner PoteauElagageSpinner;
    private NewSpinner PoteauEclairageSpinner;
    private NewSpinner PoteauRespectRegleSpinner;
    private NewCheckBox GravureIllisibleCheckbox;
    private NewEditText PoteauRtCommentaire;
    private NewSpinner PoteauRtMilieuEnvironnantSpinner;
    private NewSpinner PoteauForcerCableBranchementSpinner;
    private NewSpinner PoteauRtInaccessibiliteVehiculeSpinner;
    private NewSpinner PoteauBoitierOptiqueSpinner;
    private NewEditText PoteauLiaisonSouterraine;
    private NewEditText PoteauSurimplantation;
    private NewEditText PoteauEclairageHauteur;
    private NewEditText PoteauLiaisonSouterraineBT;
    private NewEditText PoteauLiaisonSouterraineTerre;
    private NewEditText PoteauBranchementCuivre;
    private NewEditText PoteauBranchementCoax;
    private NewEditText PoteauBranchementFibre;
    private NewEditText PoteauBoitierElectrique;
    private NewEditText PoteauBoitierCuivre;
    private NewEditText PoteauBoitierCoax;
    private NewEditText PoteauHauteurMesuree;
    private NewEditText AnneeConstruction;
    private NewEditText BalLogementsResidencielsEditText;
    private NewEditText BalLogementsProfessionnelsEditText;
    private NewEditText BalSupportEditText;
    private NewEditText BalZonePBEditText;
    private NewSpinner BalTypeSpinner;
    private NewEditText BalZonePBEEditText;


    /**
     * Sauve le formulaire POTEAU pour ENEDIS
     */
    public void SyncJsonPoteauEnedis() {

        Database db=Database.getInstance();

        // Validation runs before any write, so a rejected form leaves the support untouched. A
        // latitude or longitude of exactly 0.0 counts as unset. TypeVoie at -1 means nothing
        // chosen. When "calculé" is ticked, position 0 of the milieu environnant spinner counts as
        // no choice.
        if(
                (db.projet==null)
                        || (db.support.lat==0.0||db.support.lng==0.0||db.support.getPoteauModele()==null
                ||NumeroEditText.getText().length()==0
                ||NumVoieEditText.getText().length()==0
                ||VoieEditText.getText().length()==0
                ||TypeVoieSpinner.getTrueSelectedItemPosition()==-1
                ||
                (PoteauCalculeCheckbox.isChecked()&&PoteauRtMilieuEnvironnantSpinner.getSelectedItemPosition()==0)
        )
                )
        {
            Controller.createErrorDialog("Erreur", "Les champs munis de * sont obligatoires.");
            return;
        }

        Database database = Database.getInstance();
        database.support.numero = NumeroEditText.getText().toString();
        database.support.NumeroOperateur = this.NumeroOperateur.getText().toString();
        // Reset to 0 first, so clearing the field stores 0 instead of keeping the earlier year.
        database.support.AnneeConstruction=0;
        // The year is parsed in base 10. A non-numeric entry throws NumberFormatException after
        // numero and NumeroOperateur are already written, so the support is left partly updated.
        if (AnneeConstruction.getText().length()>0)
            database.support.AnneeConstruction = Integer.parseInt(AnneeConstruction.getText().toString(), 10);

        database.support.numVoie = NumVoieEditText.getText().toString();
        // Indexing is safe only because the check above rejected -1. The true position must follow
        // the order of database.typeVoies.
        database.support.typeVoie = database.typeVoies[TypeVoieSpinner.getTrueSelectedItemPosition()];
        database.support.voie = VoieEditText.getText().toString();

        // Reset to null before the optional lookup, so clearing the spinner also clears the stored
        // situation.
        database.support.situation = null;
        if (SituationSpinner.getTrueSelectedItemPosition() != -1) {
            database.support.situation = database.situations[SituationSpinner.getTrueSelectedItemPosition()];
        }

        database.support.complNumVoie = null;
        if (ComplNumVoieSpinner.getTrueSelectedItemPosition() != -1) {
            database.support.complNumVoie = database.complNumVoies[ComplNumVoieSpinner.getTrueSelectedItemPosition()];
        }


        database.support.PoteauBandeauVert = PoteauBandeauVertCheckbox.isChecked() ? 1 : 0;
        database.support.PoteauGravureIllisible = GravureIllisibleCheckbox.isChecked() ? 1 : 0;
        database.support.PoteauCalcule = PoteauCalculeCheckbox.isChecked() ? 1 : 0;
        database.support.PoteauCreationAeroSouterrain = PoteauCreationAeroSouterrainCheckbox.isChecked() ? 1 : 0;
        database.support.PoteauInstallationLovage = PoteauInstallationLovageCheckbox.isChecked() ? 1 : 0;
        // The raw spinner position is stored, including position 0. Reordering the spinner entries
        // changes the stored meaning.
        database.support.PoteauRtAppuiUtilisable = PoteauAppuiUtilisableSpinner.getSelectedItemPosition();

        database.support.PoteauRtEtat = PoteauEtatSpinner.getPoteauRtEtat(Controller);
        database.support.PoteauRtElagage = PoteauElagageSpinner.getSelectedItemPosition();
        database.support.PoteauRtEclairage = PoteauEclairageSpinner.getSelectedItemPosition();
        database.support.PoteauRtRespectRegle = PoteauRespectRegleSpinner.getSelectedItemPosition();

        database.support.PoteauRtForcerCableBranchement = PoteauForcerCableBranchementSpinner.getPoteauRtForcerCableBranchement(Controller);
        database.support.PoteauRtCommentaire = PoteauRtCommentaire.getText().toString();
        database.support.PoteauRtMilieuEnvironnant = PoteauRtMilieuEnvironnantSpinner.getPoteauRtMilieuEnvironnant(Controller);
        database.support.PoteauRtInaccessibiliteVehicule = PoteauRtInaccessibiliteVehiculeSpinner.getPoteauRtInaccessibiliteVehicule(Controller);
        database.support.PoteauBoitierOptique = PoteauBoitierOptiqueSpinner.getPoteauBoitierOptique(Controller);

        // An empty field stores 0, so empty and an explicit 0 cannot be told apart. A non-numeric
        // entry throws NumberFormatException.
        database.support.PoteauLiaisonSouterraine = PoteauLiaisonSouterraine.getText().length()>0 ? Integer.parseInt(PoteauLiaisonSouterraine.getText().toString(), 10) : 0;
        database.support.PoteauLiaisonSouterraineBT = PoteauLiaisonSouterraineBT.getText().length()>0 ? Integer.parseInt(PoteauLiaisonSouterraineBT.getText().toString(), 10) : 0;
        database.support.PoteauLiaisonSouterraineTerre = PoteauLiaisonSouterraineTerre.getText().length()>0 ? Integer.parseInt(PoteauLiaisonSouterraineTerre.getText().toString(), 10) : 0;

        // Double.parseDouble needs a dot decimal: "4.5" gives 4.5, while "4,5" throws
        // NumberFormatException.
        database.support.PoteauRtEclairageHauteur = PoteauEclairageHauteur.getText().length()>0 ? Double.parseDouble(PoteauEclairageHauteur.getText().toString()) : 0.0;

        database.support.PoteauSurimplantation = PoteauSurimplantation.getText().length()>0 ? Double.parseDouble(PoteauSurimplantation.getText().toString()) : 0.0;

        database.support.PoteauBranchementCuivre = PoteauBranchementCuivre.getText().length()>0 ? Integer.parseInt(PoteauBranchementCuivre.getText().toString(), 10) : 0;
        database.support.PoteauBranchementCoax = PoteauBranchementCoax.getText().length()>0 ? Integer.parseInt(PoteauBranchementCoax.getText().toString(), 10) : 0;
        database.support.PoteauBranchementFibre = PoteauBranchementFibre.getText().length()>0 ?Integer.parseInt(PoteauBranchementFibre.getText().toString(), 10) : 0;

        database.support.PoteauBoitierElectrique = PoteauBoitierElectrique.getText().length()>0 ?Integer.parseInt(PoteauBoitierElectrique.getText().toString(), 10) : 0;
        database.support.PoteauBoitierCuivre = PoteauBoitierCuivre.getText().length()>0 ?Integer.parseInt(PoteauBoitierCuivre.getText().toString(), 10) : 0;
        database.support.PoteauBoitierCoax = PoteauBoitierCoax.getText().length()>0 ?Integer.parseInt(PoteauBoitierCoax.getText().toString(), 10) : 0;

        // Images are overwritten only when the result is non-empty, so an image stored earlier is
        // kept when nothing new is found.
        String rosace64 = ImgView.getBase64(ControllerActivity.getStorageDirectory(), "rosace.png");
        if (!rosace64.equals(""))
            database.support.PoteauRosace64 = rosace64;

        // Image view ids 201 to 211 map to PoteauPhotoN64 by their last digits, for example 203 to
        // PoteauPhoto364. Id 209 is not read here.
        String photo1 = getImgBase64ById(201);
        if (!photo1.equals(""))
            database.support.PoteauPhoto164 = photo1;

        // The drawing for view 201 is stored apart from its photo, so either one can be set
        // without the other.
        String Dessin1 = getDessinBase64ById(201);
        if (!Dessin1.equals(""))
            database.support.PoteauPhoto1Dessin64 = Dessin1;
        String photo2 = getImgBase64ById(202);
        if (!photo2.equals(""))
            database.support.PoteauPhoto264 = photo2;

        String Dessin2 = getDessinBase64ById(202);
        if (!Dessin2.equals(""))
            database.support.PoteauPhoto2Dessin64 = Dessin2;

        String photo3 = getImgBase64ById(203);
        if (!photo3.equals(""))
            database.support.PoteauPhoto364 = photo3;

        String photo4 = getImgBase64ById(204);
        if (!photo4.equals(""))
            database.support.PoteauPhoto464 = photo4;

        String photo5 = getImgBase64ById(205);
        if (!photo5.equals(""))
            database.support.PoteauPhoto564 = photo5;

        String photo6 = getImgBase64ById(206);
        if (!photo6.equals(""))
            database.support.PoteauPhoto664 = photo6;

        String photo8 = getImgBase64ById(208);
        if (!photo8.equals(""))
            database.support.PoteauPhoto864 = photo8;

        String photo7 = getImgBase64ById(207);
        if (!photo7.equals(""))
            database.support.PoteauPhoto764 = photo7;

        String photo10 = getImgBase64ById(210);
        if (!photo10.equals(""))
            database.support.PoteauPhoto1064 = photo10;

        String photo11 = getImgBase64ById(211);
        if (!photo11.equals(""))
            database.support.PoteauPhoto1164 = photo11;

        // Masque N°1 à 14
        for (int i = 101; i <= 114; i++) {
            String photo = getImgBase64ById(i);
            if (!photo.equals("")) {
                // Image view ids map to mask positions: 101 gives position 1, and 114 gives
                // position 14.
                final int indiceImgView = i + 1 - 101;
                // Linear search in which the first mask with a matching Position gets the photo.
                // If no mask matches, the photo is not stored.
                for (int ii = 0; ii < db.support.getMasques().length; ii++) {
                    if (db.support.getMasques()[ii].Position == indiceImgView) {
                        db.support.getMasques()[ii].Photo64 = photo;
                        break;
                    }
                }
            }
        }


        // AERIEN N°1 à 14
        for (int i = 401; i <= 414; i++) {
            String photo = getImgBase64ById(i);
            if (!photo.equals("")) {
                // Ids 401 to 414 map to aerien Numero 1 to 14. For example, 405 gives Numero 5.
                final int indiceImgView = i + 1 - 401;
                for (int ii = 0; ii < db.support.getAeriens().length; ii++) {
                    if (db.support.getAeriens()[ii].Numero == indiceImgView) {
                        // The matched aerien must have at least one nappe. The arrow photo is
                        // stored on the first nappe only.
                        db.support.getAeriens()[ii].getNappes()[0].getNappeDetail().PhotoFleches64 = photo;
                        break;
                    }
                }
            }
        }

        // Upload runs only after every field and image has been copied into the support.
        uploadSync(null);
    }


    /**
     * Sauve le formulaire Facade pour ENEDIS
     */
    public void SyncJsonFacadeEnedis() {

        // Saves the façade form. The required fields are those of the poteau form, with no milieu
        // environnant check. Only a subset of fields and photos is written.
        Database db=Database.getInstance();

        if(
                (db.projet==null)
                        || (db.support.lat==0.0||db.support.lng==0.0||db.support.getPoteauModele()==null
                ||NumeroEditText.getText().length()==0
                ||NumVoieEditText.getText().length()==0
                ||VoieEditText.getText().length()==0
                || TypeVoieSpinner.getTrueSelectedItemPosition() == -1
        )
                )
        {
            Controller.createErrorDialog("Erreur", "Les champs munis de * sont obligatoires.");
            return;
        }

        Database database = Database.getInstance();
        database.support.numero = NumeroEditText.getText().toString();
        database.support.NumeroOperateur = this.NumeroOperateur.getText().toString();
        database.support.numVoie = NumVoieEditText.getText().toString();
        database.support.typeVoie = database.typeVoies[TypeVoieSpinner.getTrueSelectedItemPosition()];
        database.support.voie = VoieEditText.getText().toString();

        database.support.complNumVoie = null;
        if (ComplNumVoieSpinner.getTrueSelectedItemPosition() != -1) {
            database.support.complNumVoie = database.complNumVoies[ComplNumVoieSpinner.getTrueSelectedItemPosition()];
        }

        database.support.PoteauBandeauVert = PoteauBandeauVertCheckbox.isChecked() ? 1 : 0;
        // An empty height stores 0.0. The value needs a dot decimal, and a non-numeric entry
        // throws NumberFormatException.
        database.support.poteauHauteurMesuree = PoteauHauteurMesuree.getText().length()>0 ? Double.parseDouble(PoteauHauteurMesuree.getText().toString()) : 0.0;

        String rosace64 = ImgView.getBase64(ControllerActivity.getStorageDirectory(), "rosace.png");
        if (!rosace64.equals(""))
            database.support.PoteauRosace64 = rosace64;

        // Photo 201 and its drawing are not read for a façade. Only photos 202 to 210 (without
        // 209) and drawing 202 are stored.
        String photo2 = getImgBase64ById(202);
        if (!photo2.equals(""))
            database.support.PoteauPhoto264 = photo2;

        String Dessin2 = getDessinBase64ById(202);
        if (!Dessin2.equals(""))
            database.support.PoteauPhoto2Dessin64 = Dessin2;

        String photo3 = getImgBase64ById(203);
        if (!photo3.equals(""))
            database.support.PoteauPhoto364 = photo3;

        String photo4 = getImgBase64ById(204);
        if (!photo4.equals(""))
            database.support.PoteauPhoto464 = photo4;

        String photo5 = getImgBase64ById(205);
        if (!photo5.equals(""))
            database.support.PoteauPhoto564 = photo5;

        String photo6 = getImgBase64ById(206);
        if (!photo6.equals(""))
            database.support.PoteauPhoto664 = photo6;

        String photo7 = getImgBase64ById(207);
        if (!photo7.equals(""))
            database.support.PoteauPhoto764 = photo7;

        String photo8 = getImgBase64ById(208);
        if (!photo8.equals(""))
            database.support.PoteauPhoto864 = photo8;

        String photo10 = getImgBase64ById(210);
        if (!photo10.equals(""))
            database.support.PoteauPhoto1064 = photo10;


        // Masque N°1 à 14
        for (int i = 101; i <= 114; i++) {
            String photo = getImgBase64ById(i);
            if (!photo.equals("")) {
                final int indiceImgView = i + 1 - 101;
                for (int ii = 0; ii < db.support.getMasques().length; ii++) {
                    if (db.support.getMasques()[ii].Position == indiceImgView) {
                        db.support.getMasques()[ii].Photo64 = photo;
                        break;
                    }
                }
            }
        }


        // AERIEN N°1 à 14
        for (int i = 401; i <= 414; i++) {
            String photo = getImgBase64ById(i);
            if (!photo.equals("")) {
                final int indiceImgView = i + 1 - 401;
                for (int ii = 0; ii < db.support.getAeriens().length; ii++) {
                    if (db.support.getAeriens()[ii].Numero == indiceImgView) {
                        db.support.getAeriens()[ii].getNappes()[0].getNappeDetail().PhotoFleches64 = photo;
                        break;
                    }
                }
            }
        }

        uploadSync(null);
    }

    private NewEditText ObservationEditText;

    public void SyncJsonBAL() {

        // Saves the BAL form. A BAL type must be chosen in addition to the common address fields.
        Database db=Database.getInstance();

        if(
                (db.projet==null)
                        || (db.support.lat==0.0||db.support.lng==0.0||db.support.getPoteauModele()==null
                ||BalTypeSpinner.getSupportBalType().length()==0
        ||NumeroEditText.getText().length()==0
                ||NumVoieEditText.getText().length()==0
                ||VoieEditText.getText().length()==0
                ||TypeVoieSpinner.getTrueSelectedItemPosition()==-1
                )
    )
        {
            Controller.createErrorDialog("Erreur", "Les champs munis de * sont obligatoires.");
            return;
        }

        // Every mask and every aerien must carry a non-empty balType. The first one missing aborts
        // with its own message before anything is written. An empty array passes.
        for(Masque masque:db.support.masques){
            if (masque.balType.equals("")){
                Controller.createErrorDialog("Erreur", "Un type d'adduction n'a pas été renseigné sur une adduction souterraine.");
                return;
            }
        }

        for(Aerien aerien:db.support.aeriens) {
            if (aerien.balType.equals("")) {
                Controller.createErrorDialog("Erreur", "Un type d'adduction n'a pas été renseigné sur une adduction aérienne.");
                return;
            }
        }




        Database database = Database.getInstance();
        database.support.numero = NumeroEditText.getText().toString();
        database.support.NumeroOperateur = this.NumeroOperateur.getText().toString();
        database.support.numVoie = NumVoieEditText.getText().toString();
        database.support.typeVoie = database.typeVoies[TypeVoieSpinner.getTrueSelectedItemPosition()];
        database.support.voie = VoieEditText.getText().toString();
        // The type stored is the same value checked as non-empty above.
        database.support.balType = BalTypeSpinner.getSupportBalType();
        database.support.balZonePb = BalZonePBEditText.getText().toString();
        database.support.balZonePbe = BalZonePBEEditText.getText().toString();
        database.support.balSupport = BalSupportEditText.getText().toString();
        try {
            // Integer.valueOf throws on empty text too, so an empty or non-numeric entry stores 0.
            // A signed value such as "-3" is accepted as is.
            database.support.balLogementsResidenciels = Integer.valueOf(BalLogementsResidencielsEditText.getText().toString());
        } catch (NumberFormatException e) {
            database.support.balLogementsResidenciels = 0;
        }
        try {
            database.support.balLogementsProfessionnels = Integer.valueOf(BalLogementsProfessionnelsEditText.getText().toString());
        } catch (NumberFormatException e) {
            database.support.balLogementsProfessionnels = 0;
        }
        // Reset to null so that clearing the complement spinner clears the stored complement.
        database.support.complNumVoie = null;
        if (ComplNumVoieSpinner.getTrueSelectedItemPosition() != -1) {
            database.support.complNumVoie = database.complNumVoies[ComplNumVoieSpinner.getTrueSelectedItemPosition()];
        }
        database.support.Observation_2 = ObservationEditText.getText().toString();

        // Same rule as the other forms: the rosace replaces the stored one only when the file
        // yields a non-empty string.
        String rosace64 = ImgView.getBase64(ControllerActivity.getStorageDirectory(), "rosace.png");
        if (!rosace64.equals(""))
            database.support.PoteauRosace64 = rosace64;

        String photo2 = getImgBase64ById(202);
        if (!photo2.equals(""))
            database.support.PoteauPhoto264 = photo2;

        String Dessin2 = getDessinBase64ById(202);
        if (!Dessin2.equals(""))
            database.support.PoteauPhoto2Dessin64 = Dessin2;

        String photo3 = getImgBase64ById(203);
        if (!photo3.equals(""))
            database.support.PoteauPhoto364 = photo3;

        String photo4 = getImgBase64ById(204);
        if (!photo4.equals(""))
            database.support.PoteauPhoto464 = photo4;

        String photo5 = getImgBase64ById(205);
        if (!photo5.equals(""))
            database.support.PoteauPhoto564 = photo5;

        String photo6 = getImgBase64ById(206);
        if (!photo6.equals(""))
            database.support.PoteauPhoto664 = photo6;

        String photo7 = getImgBase64ById(207);
        if (!photo7.equals(""))
            database.support.PoteauPhoto764 = photo7;

        String photo8 = getImgBase64ById(208);
        if (!photo8.equals(""))
            database.support.PoteauPhoto864 = photo8;

        String photo10 = getImgBase64ById(210);
        if (!photo10.equals(""))
            database.support.PoteauPhoto1064 = photo10;


        // Masque N°1 à 14
        for (int i = 101; i <= 114; i++) {
            String photo = getImgBase64ById(i);
            if (!photo.equals("")) {
                final int indiceImgView = i + 1 - 101;
                for (int ii = 0; ii < db.support.getMasques().length; ii++) {
                    if (db.support.getMasques()[ii].Position == indiceImgView) {
                        db.support.getMasques()[ii].Photo64 = photo;
                        break;
                    }
                }
            }
        }


        // AERIEN N°1 à 14
        for (int i = 401; i <= 414; i++) {
            String photo = getImgBase64ById(i);
            if (!photo.equals("")) {
                final int indiceImgView = i + 1 - 401;
                for (int ii = 0; ii < db.support.getAeriens().length; ii++) {
                    if (db.support.getAeriens()[ii].Numero == indiceImgView) {
                        db.support.getAeriens()[ii].getNappes()[0].getNappeDetail().PhotoFleches64 = photo;
                        break;
                    }
                }
            }
        }

        uploadSync(null);
    }

}
