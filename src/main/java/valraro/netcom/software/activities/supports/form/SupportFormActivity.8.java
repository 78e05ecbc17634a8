package valraro.netcom.software.activities.supports.form;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;
import valraro.netcom.software.activities.supports.lib.OnCompleteSyncSupport;
import valraro.netcom.software.activities.supports.lib.SupportUploadPictures;

import java.io.File;

import lib.aerien.AerienForm;
import lib.bal.Adductions;
import lib.controller.MyActivity;
import lib.controller.Parameter;
import lib.database.Aerien;
import lib.database.Database;
import lib.database.Masque;
import lib.database.MasqueNom;
import lib.database.SupportLight;
import lib.database.sqlite.SQLiteHelper;
import lib.form.ImgView;
import lib.form.ListingView;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewSpinner;
import lib.form.Onglets;
import lib.masque.MasqueForm;
import lib.rosace.Rosace;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

/**
 * Edit form for the current support in Database. Mask and aerial forms are kept index-aligned with
 * the support's masks and aerials, and it syncs either to local storage (offline project) or to
 * the server.
 */
public class SupportFormActivity extends MyActivity {

    public ImgView[] Photos;
    public MasqueForm[] MasqueForm;
    public AerienForm[] AerienForm;
    public Rosace Rosace;
    public Adductions Adductions;
    public Onglets Onglets;
    public LinearLayout MasqueLinearLayout;

    private NewSpinner Masque1Spinner, Masque2Spinner, Masque3Spinner, Masque4Spinner, Masque5Spinner, Masque6Spinner, Masque7Spinner, Masque8Spinner, Masque9Spinner, Masque10Spinner, Masque11Spinner, Masque12Spinner, Masque13Spinner, Masque14Spinner;
    private NewEditText PoteauLiaisonSouterraine;
    private NewCheckBox PoteauLiaisonCheckbox;

    /**
     * Saves the support and, when the callback is not null, notifies it on success or failure.
     */
    public void uploadSync(final OnCompleteSyncSupport onCompleteSyncSupport) {

        Database db = Database.getInstance();

        //Si le projet est en Offline
        if(db.projet != null && db.projet.isOffline){

            // Offline, saveToDb returns the links to cut, and the refresh runs right away with the
            // local support id.
            int[][] cut_links = db.support.saveToDb();
            Controller.createSuccessDialog("Félicitation !", "La sauvegarde a été effectuée avec succès. Les données ont été stockées sur la mémoire du smartphone/tablette.");

            supportRefresh(db.support.id, cut_links, onCompleteSyncSupport);

        }
        else{//Si le projet est en Online

            try {
                JSONObject data = new JSONObject();
                data.put("projet", db.projet.toJson());
                data.put("support", db.support.toJson());
                // Online, the project and support travel together. The reply is handled
                // asynchronously in UploadResult.
                new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(db, HttpUrl.syncSupport(), data, new HttpClientOnFinishProcess() {
                    @Override
                    public void OnFinishProcess(JSONObject result) {
                        UploadResult(result, onCompleteSyncSupport);
                    }
                }));
            } catch (Exception e) {
                // Building or sending the request failed. The callback gets onError and the
                // failure is logged, but no dialog is shown.
                if (onCompleteSyncSupport != null)
                    onCompleteSyncSupport.onError();
                ControllerActivity.createLogFile("SupportFormActivity", e);
                e.printStackTrace();
            }
        }
    }

    public void UploadResult(JSONObject result, OnCompleteSyncSupport onCompleteSyncSupport) {
        try {

            // A missing auth_error or status key throws JSONException, which is handled below as a
            // failure.
            if (result.get("auth_error").toString().equalsIgnoreCase("1")) {
                Controller.expireDialog();
                if(onCompleteSyncSupport != null)
                    onCompleteSyncSupport.onError();
                return;
            }
            else if(result.get("auth_error").toString().equalsIgnoreCase("2")) {
                    Controller.alreadyConnectedDialog();
                    if(onCompleteSyncSupport != null)
                        onCompleteSyncSupport.onError();
                    return;
                }
                else if (result.get("status").toString().equalsIgnoreCase("1") || result.get("status").toString().equalsIgnoreCase("2")){
                        // Only the first two ints of each cut_links entry are used, and any extra
                        // values are ignored.
                        JSONArray cut_links_json = result.getJSONArray("cut_links");
                        int[][] cut_links = new int[cut_links_json.length()][];
                        for(int i=0; i<cut_links_json.length(); i++) {
                            JSONArray temp = cut_links_json.getJSONArray(i);
                            cut_links[i] = new int[]{temp.getInt(0), temp.getInt(1)};
                        }
                        uploadPictures(result.getJSONObject("ids"), cut_links, onCompleteSyncSupport); //Syncroniser les photos puis callback onCompleteSyncSupport()
                        return;
                    }

        } catch (JSONException e) {
            if(onCompleteSyncSupport != null)
                onCompleteSyncSupport.onError();
            ControllerActivity.createLogFile("SupportFormActivity", e);
            e.printStackTrace();
        }

        // Reached after a JSONException, or when status is neither 1 nor 2.
        Controller.createErrorDialog("Erreur", "Une erreur est survenue lors de la synchronisation des données. Veuillez réessayer.");
    }

    /**
     * refreshId(ids) is applied before start so the pictures are sent under the server ids.
     */
    public void uploadPictures(final JSONObject ids, final int[][] cut_links, final OnCompleteSyncSupport onCompleteSyncSupport){

        final Database db = Database.getInstance();

        new SupportUploadPictures(Controller, db, db.support).refreshId(ids).start(new OnCompleteSyncSupport() {
            @Override
            public void onSuccess() {
                try {
                    Controller.createSuccessDialog("Félicitation !", "La synchronisation a été effectuée avec succès. Les données ont été transférées sur le serveur web.");
                    // The id the server gives the support is read from ids.Support[0].new. The
                    // form is reloaded under that id rather than the local one.
                    supportRefresh(ids.getJSONArray("Support").getJSONObject(0).getInt("new"), cut_links, onCompleteSyncSupport);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                // A failed picture upload is handled exactly like a successful one, so the success
                // dialog still appears and the support is still refreshed and reloaded.
                onSuccess();
            }
        });


    }

    public void supportRefresh(final int id, final int[][] cut_links, final OnCompleteSyncSupport onCompleteSyncSupport) {
        // Linked supports are deleted before this support is updated. The callback runs last,
        // after any reload.
        SupportLight.deleteSupportsLies(cut_links);
        SupportLight.update(id);

        // The form is reloaded only if it is still the top page of the history, so navigation done
        // in the meantime is not overridden.
        if(Controller.History[Controller.History.length-1].Classe.equals("supports.form.SupportForm"))
            Controller.loadPage(new Parameter("supports.form.SupportForm", "default", new String[]{String.valueOf(id)}, "", false));

        if(onCompleteSyncSupport != null)
            onCompleteSyncSupport.onSuccess();
    }

    /*************************************************************************************************************
     ** MASQUE MODIFICATION
     *************************************************************************************************************/

    @SuppressWarnings("Duplicates")
    public void MasqueSelectedItemSpinner(int position, int idMasque){

        Database db = Database.getInstance();

        MasqueNom masqueNom = null;
        // -1 means no name was chosen. In that case an existing mask at this position gets its
        // spinner reset to its current name, and no mask is added.
        if(idMasque != -1){
            masqueNom = db.masqueNoms[idMasque];
        }

        boolean found = false;

        //si on modifie le label d'un masque existant
        for(int i=0; i<db.support.getMasques().length; i++){
            if(db.support.getMasques()[i].Position == position){

                //On remet le spinner sur le nom du masque existant
                if(masqueNom == null){
                    SpinnerMasqueNomSetSelection(db.support.getMasques()[i]);
                }
                //On modifie le nom
                else{
                    MasqueForm[i].ChangeNom(masqueNom);
                }
                found = true;
                break;
            }
        }

        // A new mask is added only when a name was chosen and no mask is at this position yet.
        if(found || masqueNom == null)
            return;
        else{

            //On ajoute un masque
            MasqueForm[] TempMasqueForm = this.MasqueForm;
            Masque[] TempMasques = db.support.getMasques();

            // this.MasqueForm and db.support.masques are kept as parallel arrays of equal length
            // and order. Both grow by one, and the new mask goes last.
            this.MasqueForm = new MasqueForm[TempMasqueForm.length+1];
            db.support.masques = new Masque[this.MasqueForm.length];

            for(int i=0; i<TempMasqueForm.length; i++){
                db.support.masques[i] = TempMasques[i];
                this.MasqueForm[i] = TempMasqueForm[i];
            }

            // The new mask takes the spinner's position and a random local id. It is built before
            // its form, because the form is created with the new index.
            db.support.masques[TempMasqueForm.length] = new Masque(SQLiteHelper.getRandomId(), 0, masqueNom, "", 12, 10, "", position, db.User);
            this.MasqueForm[TempMasqueForm.length] = new MasqueForm(this, TempMasqueForm.length);
            Onglets.setSelected(2);

            return;
        }
    }

    public void addAerien(int position){

        Database db = Database.getInstance();

        AerienForm[] TempAerienForm = this.AerienForm;
        Aerien[] TempAeriens = db.support.getAeriens();

        // Aerial forms and db.support.aeriens are parallel arrays, grown together with the new
        // entry appended last.
        this.AerienForm = new AerienForm[TempAerienForm.length+1];
        db.support.aeriens = new Aerien[this.AerienForm.length];

        for(int i=0; i<TempAerienForm.length; i++){
            db.support.aeriens[i] = TempAeriens[i];
            this.AerienForm[i] = TempAerienForm[i];
        }

        // The new aerial's Numero is the new count. For example, with two existing aerials it gets
        // 3. The position is passed twice.
        db.support.aeriens[TempAerienForm.length] = new Aerien(SQLiteHelper.getRandomId(), this.AerienForm.length, "", position, position, db.User);
        this.AerienForm[TempAerienForm.length] = new AerienForm(this, TempAerienForm.length);

        // The rosace gets an arrow at the same position before the aerial spinners are refreshed.
        Rosace.NewArrowDegres(position, true);

        refreshSpinnerAerien();

        // With adductions shown, the tab to select is 2. Without them it is 1.
        if(Adductions != null){
            Adductions.refreshTable();
            Onglets.setSelected(2);
        }
        else{
            Onglets.setSelected(1);
        }

    }

    public void DeleteMasque(int MasquePos){

        Database db = Database.getInstance();

        Controller.clearFocus();

        MasqueForm[] OldMasqueForm = this.MasqueForm;
        Masque[] OldMasques = db.support.getMasques();

        // Assumes at least one mask exists, since the arrays shrink by one.
        this.MasqueForm = new MasqueForm[this.MasqueForm.length-1];
        db.support.masques = new Masque[this.MasqueForm.length];

        int CountMasque = 0;

        for (int i=0; i<OldMasqueForm.length; i++) {
            //On ajoute dans la nouvelle liste, seulement si c'est différent du masque que l'on supprime
            if(i != MasquePos) {
                // MasquePos is an array index, not the Position field. Kept masks are compacted,
                // and each form's Position is set to its new index. For example, deleting index 1
                // of three moves the former index 2 to index 1.
                db.support.masques[CountMasque] = OldMasques[i];
                this.MasqueForm[CountMasque] = OldMasqueForm[i];
                this.MasqueForm[CountMasque].Position = CountMasque;
                CountMasque++;

            }
            else {
                // A mask tab's id is the mask's Position + 50. Position, not the array index, is
                // also what picks the spinner to reset below.
                Onglets.removeOnglet(OldMasques[i].Position+50);
                MasqueLinearLayout.removeView(OldMasqueForm[i].Layout);

                //Remise à zéro du champ lié au masque selon le type de support
                switch (db.support.getSupportType().id) {
                    case 1:
                        switch (OldMasques[i].Position) {
                            case 1:
                                Masque1Spinner.setSelection(0);
                                break;
                            case 2:
                                Masque2Spinner.setSelection(0);
                                break;
                            case 3:
                                Masque3Spinner.setSelection(0);
                                break;
                            case 4:
                                Masque4Spinner.setSelection(0);
                                break;
                            case 5:
                                Masque5Spinner.setSelection(0);
                                break;
                            case 6:
                                Masque6Spinner.setSelection(0);
                                break;
                            case 7:
                                Masque7Spinner.setSelection(0);
                                break;
                            case 8:
                                Masque8Spinner.setSelection(0);
                                break;
                            case 9:
                                Masque9Spinner.setSelection(0);
                                break;
                            case 10:
                                Masque10Spinner.setSelection(0);
                                break;
                            case 11:
                                Masque11Spinner.setSelection(0);
                                break;
                            case 12:
                                Masque12Spinner.setSelection(0);
                                break;
                            case 13:
                                Masque13Spinner.setSelection(0);
                                break;
                            case 14:
                                Masque14Spinner.setSelection(0);
                                break;
                        }
                        break;
                    case 3:
                        db.support.PoteauLiaisonSouterraine = 0;
                        PoteauLiaisonSouterraine.setText("0");
                        break;
                    case 2:
                    case 4:
                        db.support.PoteauLiaisonSouterraine = 0;
                        PoteauLiaisonCheckbox.setChecked(false);
                        break;
                }
            }
        }

        // After a deletion, tab 1 is selected, and the adductions table is refreshed when present.
        Onglets.setSelected(1);

        if(Adductions != null){
            Adductions.refreshTable();
        }

    }

    public void DeleteAerien(int AerienPos){

        Database db = Database.getInstance();

        Controller.clearFocus();

        // Tab, arrow and layout are removed while AerienPos still indexes the old arrays, so these
        // steps must stay before the arrays are rebuilt. The aerial tab id is its Numero + 100.
        Onglets.removeOnglet(db.support.getAeriens()[AerienPos].Numero+100);

        Rosace.DeleteArrowByPos(AerienPos);

        MasqueLinearLayout.removeView(AerienForm[AerienPos].Layout);

        // The new arrays are one shorter than the old, so AerienPos must be a valid index.
        Aerien[] NewAeriens = new Aerien[db.support.getAeriens().length-1];
        AerienForm[] NewAerienForm = new AerienForm[db.support.getAeriens().length-1];

        int CountAerien = 0;

        for (int i=0; i<db.support.getAeriens().length; i++) {
            //On ajoute dans la nouvelle liste, seulement si c'est différent de l'aérien que l'on supprime
            if(i != AerienPos) {
                NewAeriens[CountAerien] = db.support.getAeriens()[i];
                NewAerienForm[CountAerien] = this.AerienForm[i];
                // Pre-increment renumbers the kept aerials from 1 upward. For example, deleting
                // the second of three gives the remaining two the numbers 1 and 2.
                NewAerienForm[CountAerien].ChangeNom(++CountAerien);
            }
        }

        db.support.aeriens = NewAeriens;
        this.AerienForm = NewAerienForm;

        refreshSpinnerAerien();

        Onglets.setSelected(1);

        if(Adductions != null){
            Adductions.refreshTable();
        }
    }

    /*************************************************************************************************************
     ** LES SPINNERS MASQUES CHOICE
     *************************************************************************************************************/

    public void SpinnerMasqueNomSetSelection(Masque masque){

        // Positions outside 1 to 14 match no spinner and are ignored.
        switch(masque.Position){
            case 1:
                Masque1Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 2:
                Masque2Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 3:
                Masque3Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 4:
                Masque4Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 5:
                Masque5Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 6:
                Masque6Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 7:
                Masque7Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 8:
                Masque8Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 9:
                Masque9Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 10:
                Masque10Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 11:
                Masque11Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 12:
                Masque12Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 13:
                Masque13Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 14:
                Masque14Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
        }
    }

    /*************************************************************************************************************
     ** LISTENER KEYDOWN
     *************************************************************************************************************/
    @Override
    public boolean onKeyDownBack(KeyEvent event){
        new ListingView(Controller).addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        Controller.historyBack();
                    }
                }
        ).addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener(){
            @Override
            public void onClick(View view) {
            }
        }).show("Les modifications non synchronisées de ce support seront perdues ! Voulez-vous continuer ?");

        // Returning false leaves the page in place. Leaving happens only through the "OUI" choice.
        return false;
    }

    /*************************************************************************************************************
     ** PHOTOS
     *************************************************************************************************************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        //10000 + id : photo enregistrée dans le stockage, 20000 + id : image choisie via le ContentResolver
        if(requestCode > 10000 && requestCode < 30000 && resultCode == Activity.RESULT_OK){

            Uri uri;
            int position;

            if(requestCode < 20000){
                position = getImgPositionById(requestCode - 10000);
                uri = Uri.fromFile(new File(ControllerActivity.getStorageDirectory(), Photos[position].id + ".jpg"));

            }
            else{
                position = getImgPositionById(requestCode - 20000);

                // The picked content URI is turned into a file path through the MediaStore DATA
                // column. The cursor is read at its first row only.
                Uri selectedImage = data.getData();
                String[] filePath = { MediaStore.Images.Media.DATA };
                Cursor c = Controller.getContentResolver().query( selectedImage,filePath, null, null, null );
                c.moveToFirst();
                int columnIndex = c.getColumnIndex( filePath[0] );
                String picturePath = c.getString( columnIndex );
                c.close();
                uri = Uri.fromFile(new File(picturePath));

            }

            Photos[position].onResponse(uri);

        }

    }

    /**
     * Returns the index of the first photo with this id, or -1 when none matches.
     */
    public int getImgPositionById(int id){
        for(int i=0; i<Photos.length; i++){
            if(Photos[i].id == id)
                return i;
        }

        return -1;
    }

    public String getImgBase64ById(int id){
        int position = getImgPositionById(id);
        if(position != -1){
            return Photos[position].getBase64();
        }
        // An unknown id yields an empty string rather than an error.
        return "";
    }

    public String getDessinBase64ById(int id){
        int position = getImgPositionById(id);
        if(position != -1){
            return Photos[position].getDessinBase64();
        }
        return "";
    }

    /**
     * Counts photos flagged Updated. The sync action asks for confirmation above 7.
     */
    public int countImgToUpload(){
        int count = 0;
        for(int i=0; i<Photos.length; i++){
            if(Photos[i].Updated)
                count++;
        }

        return count;
    }

    /*************************************************************************************************************
     ** ACTION BAR
     *************************************************************************************************************/

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        Database db = Database.getInstance();

        // No project, an offline project and an online project each get their own menu.
        if(db.projet == null)
            Controller.getMenuInflater().inflate(R.menu.menu_chambre_sansprojet, menu);
        else if(db.projet.isOffline)
            Controller.getMenuInflater().inflate(R.menu.menu_chambre_offline, menu);
        else
            Controller.getMenuInflater().inflate(R.menu.menu_chambre, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.actionbar_projet:
                new ListingView(Controller).addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            // This goes back to an existing project search in the history when
                            // possible. Otherwise a new one is opened.
                            if(!Controller.HistoryBackToSearch("Projet"))
                                Controller.loadPage(new Parameter("Projet", "default", new String[0], "Rechercher un projet", true));
                        }
                }).addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                    }}).show("Les modifications non synchronisées de ce support seront perdues ! Voulez-vous continuer ?");

                break;
            case R.id.actionbar_chambre:
                new ListingView(Controller).addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                // The target is written as a regular expression, so one call
                                // covers every support search page that matches it.
                                Controller.HistoryBackToSearch("supports.search.([a-z]+).SupportSearch([a-zA-Z]+)");
                            }
                        }
                ).addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                    }}).show("Les modifications non synchronisées de ce support seront perdues ! Voulez-vous continuer ?");
                break;
            case R.id.actionbar_synchroniser:
                if(countImgToUpload() > 7){
                    new ListingView(Controller).addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener(){
                                @Override
                                public void onClick(View view) {
                                    SyncJsonUpload();
                                }
                            }
                    ).addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                        }}).show("Attention vous allez synchroniser plus de 7 photos. Il peut en résulter un crash de l'application. Etes vous sur de vouloir continuer ?");
                }
                else{
                    SyncJsonUpload();
                }
                break;
            case R.id.actionbar_deconnexion:
                Controller.exit();
                break;
            case R.id.actionbar_propos:
                Controller.Propos();
                break;
        }

        return true;
    }

}
