/*
 * Shows and edits one crit record tied to a source and a destination chamber: it loads the record,
 * fills a tabbed form, shows a map and a drawing, collects five photos and sends the changes back.
 * Loading goes from onCreate either to an offline loader or to a server request whose reply
 * SyncJson reads; both paths store the record in the shared Database singleton and then call
 * loadForm. Saving goes from the menu to syncJsonUpload, then uploadSync, then UploadResult, then
 * uploadPictures, and ends in critRefresh, which reloads the page with the record's id. Every step
 * reads and writes the same db.crit object, so form edits, map camera moves and drawing updates
 * all land there before upload.
 */
package valraro.netcom.software.activities.crits;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;
import valraro.netcom.software.activities.crits.lib.CritUploadPictures;
import valraro.netcom.software.activities.crits.lib.OnCompleteSyncCrit;
import valraro.netcom.software.activities.offline.AsyncOfflineLoadCrit;
import valraro.netcom.software.activities.offline.OnOfflineLoadCrit;

import java.io.File;

import lib.controller.MyActivity;
import lib.controller.Parameter;
import lib.database.Crit;
import lib.database.CritLight;
import lib.database.Database;
import lib.draw.MapDraw;
import lib.form.ImgView;
import lib.form.ListingView;
import lib.form.NewEditText;
import lib.form.NewRelativeLayout;
import lib.form.NewTextView;
import lib.form.Onglets;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Function;
import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

public class CritFormActivity extends MyActivity
{
    /**
     * Photo ids double as activity request codes: onActivityResult expects them offset by 10000
     * for a file already in app storage and by 20000 for a picked content item, for example 11003
     * or 21003 for PHOTO_3.
     */
    static public final int PHOTO_1 = 1001;
    static public final int PHOTO_2 = 1002;
    static public final int PHOTO_3 = 1003;
    static public final int PHOTO_4 = 1004;
    static public final int PHOTO_5 = 1005;
    /**
     * Set in onMapReady and read by the camera listener that onMapReady registers.
     */
    private GoogleMap gMaps;

    public Onglets Onglets;

    public NewTextView chambreSrc;
    public NewTextView chambreDst;

    public NewEditText longueurTranchee;
    public NewEditText distanceChambreSrcMedian;
    public NewEditText distanceChambreDstMedian;

    public NewEditText commentaires;

    /**
     * Filled by loadForm with five entries, one per photo id; getImgPositionById searches it, so
     * nothing that reads photos may run before loadForm.
     */
    public ImgView[] Photos;

    /**
     * The controller is kept by MyActivity as Controller, which every method here uses for views,
     * dialogs, navigation and HTTP calls.
     */
    public CritFormActivity(ControllerActivity controller) {super(controller);}

    @Override
    public void onCreate()
    {
        final Database db = Database.getInstance();
        // A project marked offline reads the record from local storage with the request
        // parameters; any other case, including no project, asks the server.
        if(db.projet != null && db.projet.isOffline)
        {
            new AsyncOfflineLoadCrit(Controller).execute(
                    new OnOfflineLoadCrit(Controller.Request.Params)
                    {
                        @Override public void onComplete(Crit crit)
                        {
                            db.crit = crit;
                            loadForm();
                        }
                    }
            );
        }
        else
        {
            JSONObject json = new JSONObject();
            try{
                if(db.projet != null)
                {
                    json.put("projet", db.projet.id);
                }

                // The crit id is sent only when the page got exactly one parameter, as critRefresh
                // passes when it reloads this page.
                if(Controller.Request.Params.length == 1)
                {
                    json.put("crit", Controller.Request.Params[0]);
                }

                //lancement du processus de synchronisation
                new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(db, HttpUrl.getCrit(), json,  new HttpClientOnFinishProcess() {
                    @Override
                    public void OnFinishProcess(JSONObject ajson) { SyncJson(ajson);}
                }));
            }catch(Exception e) { ControllerActivity.createLogFile("CritFormActivity", e); e.printStackTrace();}
        }
    }

    /**
     * Reads the server reply to the load request and always ends in loadForm, unless an auth error
     * is reported.
     */
    public void SyncJson(JSONObject ajson)
    {
        Database db = Database.getInstance();

        try{
            // auth_error 1 shows the expiry dialog and leaves the page; 2 shows the
            // already-connected dialog and stays, with no form loaded. A missing auth_error or
            // status key throws JSONException, which the catch turns into a null crit.
            if(ajson.get("auth_error").toString().equalsIgnoreCase("1")){
                Controller.expireDialog();
                Controller.historyBack();
                return;
            }else if(ajson.get("auth_error").toString().equalsIgnoreCase("2")){
                Controller.alreadyConnectedDialog();
                return;
            }else{
                // When status is not 1, or the response cannot be read, db.crit is cleared and
                // loadForm decides with it.
                db.crit = null;
                if(ajson.get("status").toString().equalsIgnoreCase("1")){
                    db.crit = new Crit(ajson.getJSONObject("crit"));
                }
            }
        }catch (Exception e){
            db.crit = null;
            ControllerActivity.createLogFile("CritFormActivity", e); e.printStackTrace();}

        loadForm();
    }

    /**
     * Builds the form from db.crit. It needs a record with both chambers, or it shows an error and
     * goes back to the most recent support search page, matched by the regular expression.
     */
    public void loadForm()
    {
        Controller.clearFocus();

        final Database db = Database.getInstance();
        if(db.crit == null || db.crit.chambreSrc == null || db.crit.chambreDst == null)
        {
            Controller.createErrorDialog("Erreur", "CRIT ou chambre inexistant !");
            Controller.HistoryBackToSearch("supports.search.([a-z]+).SupportSearch([a-zA-Z]+)");
        }
        else {

            //on calcul la diagonal de l'écran pour déterminer la taille de l'image
            DisplayMetrics metrics = new DisplayMetrics();
            Controller.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Screen diagonal in inches. For example, 1080 by 1920 pixels at 420 dpi gives about
            // 2.57 and 4.57 inches, so the diagonal is about 5.24.
            double diagonal = Math.sqrt(Math.pow(metrics.widthPixels / metrics.xdpi, 2) + Math.pow(metrics.heightPixels / metrics.ydpi, 2));

            // The layout must be set before any findViewById below, or the lookups find no views.
            Controller.setContentView(R.layout.crit_form);
            Controller.setTitle(Controller.getString(R.string.app_name) + " > " + db.crit.type + " - " + db.crit.getAdresse() + " " + db.crit.getVille().getAdresse());

            //Î1 informations
            Onglets = new Onglets(Controller, (LinearLayout) Controller.findViewById(R.id.crit_onglets_layout));
            // Three tabs are added with ids 1 to 3, and the first one is shown at start.
            Onglets.addOnglet(1, "Informations", (LinearLayout) Controller.findViewById(R.id.crit_informations))
                    .addOnglet(2, "Vue situation", (LinearLayout) Controller.findViewById(R.id.crit_vue))
                    .addOnglet(3, "Photos complémentaire", (LinearLayout) Controller.findViewById(R.id.crit_photos))
                    .setSelected(1);

            chambreSrc = Controller.findViewById(R.id.crit_chambre_src);
            chambreDst = Controller.findViewById(R.id.crit_chambre_dst);

            longueurTranchee = Controller.findViewById(R.id.crit_longueur_tranchee);
            distanceChambreSrcMedian = Controller.findViewById(R.id.crit_distance_chambre_src_median);
            distanceChambreDstMedian = Controller.findViewById(R.id.crit_distance_chambre_dst_median);

            //Î2 commentaires
            commentaires = Controller.findViewById(R.id.crit_commentaires);

            //Î Carte + dessin

            //on réduit la taille de la carte selon la diagonale de l'écran
            double ratioMap = 0.9;
            // Screens under 8 inches get a map at 55% of its layout size, others at 90%; the
            // 5.24-inch example above gets 0.55.
            if(diagonal < 8){ ratioMap = 0.55; }

            LinearLayout mapLayout = (LinearLayout) Controller.findViewById(R.id.crit_map_container);
            RelativeLayout drawLayout = (RelativeLayout) Controller.findViewById(R.id.crit_draw_container);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mapLayout.getLayoutParams();

            int map_w = params.width;
            int map_h = params.height;

            // Only the container size shrinks here. With a 1000 by 800 layout and ratio 0.55, the
            // map becomes 550 by 440.
            params.width =  (int) Math.round(map_w * ratioMap);
            params.height =  (int) Math.round(map_h * ratioMap);
            mapLayout.setLayoutParams(params);

            // The drawing overlay is scaled instead of resized, so its content keeps the
            // coordinates it was drawn with.
            drawLayout.setScaleX((float) ratioMap);
            drawLayout.setScaleY((float) ratioMap);

            ViewGroup.MarginLayoutParams drawParams = (ViewGroup.MarginLayoutParams) drawLayout .getLayoutParams();
            // A view scales around its center, so the overlay is shifted up and left by half the
            // lost size; in the 1000 by 800 example the margins are -225 and -180, which lines the
            // overlay up with the shrunken map.
            drawParams.setMargins((params.width-map_w)/2, (params.height-map_h)/2, 0, 0);
            drawLayout.setLayoutParams(drawParams);

            //configuration de la map
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            // The map is requested with Controller as the callback, and its result reaches
            // onMapReady below.
            mapFragment.getMapAsync(Controller);
            Controller.getSupportFragmentManager().beginTransaction().add(R.id.crit_map, mapFragment).commit();

            //Î2 remplissage du formulaire
            chambreSrc.setText(db.crit.chambreSrc.getNom());
            chambreDst.setText(db.crit.chambreDst.getNom());

            // The numbers show as Java doubles, for example 0.0 or 12.5, and syncJsonUpload parses
            // them back.
            longueurTranchee.setText(String.valueOf(db.crit.longueurTranchee));
            distanceChambreSrcMedian.setText(String.valueOf(db.crit.distanceChambreSrcMedian));
            distanceChambreDstMedian.setText(String.valueOf(db.crit.distanceChambreDstMedian));

            commentaires.setText(db.crit.commentaire);

            //dessin
            new MapDraw(Controller, db.crit.draw64, new MapDraw.OnUpdate(){
                // Each drawing change is written straight into the shared record, so the next
                // upload sends the latest drawing without reading it from the view.
                @Override public void onDrawUpdate(String img){
                    db.crit.draw64 = img;
                }
            });

            //Les photos
            Photos = new ImgView[5];
            Photos[0] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.crit_photo_1), PHOTO_1);
            Photos[1] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.crit_photo_2), PHOTO_2);
            Photos[2] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.crit_photo_3), PHOTO_3);
            Photos[3] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.crit_photo_4), PHOTO_4);
            Photos[4] = new ImgView(Controller, (NewRelativeLayout) Controller.findViewById(R.id.crit_photo_5), PHOTO_5);
        }
    }

    /**
     * Reads the form into db.crit and starts a save. A project and all three distance fields are
     * required; text that is not a number shows the same message and changes nothing.
     */
    public void syncJsonUpload()
    {
        Database db = Database.getInstance();

        if(db.projet == null || longueurTranchee.getText().length() == 0 || distanceChambreSrcMedian.getText().length() == 0 || distanceChambreDstMedian.getText().length() == 0)
        {
            Controller.createErrorDialog("Erreur", "Les champs munis de * sont obligatoires.");
        }
        else {
            try {
                // The three fields are parsed before anything is written, so if any parse fails,
                // none of the numbers are stored.
                db.crit.longueurTranchee = Double.parseDouble(longueurTranchee.getText().toString());
                db.crit.distanceChambreSrcMedian = Double.parseDouble(distanceChambreSrcMedian.getText().toString());
                db.crit.distanceChambreDstMedian = Double.parseDouble(distanceChambreDstMedian.getText().toString());
            } catch (NumberFormatException e) {
                Controller.createErrorDialog("Erreur", "Les champs munis de * sont obligatoires.");
                return;
            }

            db.crit.commentaire = commentaires.getText().toString();

            // An empty string from getImgBase64ById means no new picture or an unknown id; in both
            // cases the photo already on the record is kept.
            String img64;

            img64 = getImgBase64ById(PHOTO_1);
            if(!img64.equals("")) db.crit.photo164 = img64;

            img64 = getImgBase64ById(PHOTO_2);
            if(!img64.equals("")) db.crit.photo264 = img64;

            img64 = getImgBase64ById(PHOTO_3);
            if(!img64.equals("")) db.crit.photo364 = img64;

            img64 = getImgBase64ById(PHOTO_4);
            if(!img64.equals("")) db.crit.photo464 = img64;

            img64 = getImgBase64ById(PHOTO_5);
            if(!img64.equals("")) db.crit.photo564 = img64;

            // No callback is passed here, so the outcome is shown only by the dialogs in the later
            // steps.
            uploadSync(null);
        }
    }

    /**
     * Saves db.crit locally for an offline project, otherwise posts it with the project to the
     * server. The callback may be null and is passed on to each later step.
     */
    public void uploadSync(final OnCompleteSyncCrit callback)
    {
        final Database db = Database.getInstance();

        if(db.projet != null && db.projet.isOffline)
        {
            // The offline save refreshes with the record's current id, since no server assigns a
            // new one.
            db.crit.saveToDb();
            Controller.createSuccessDialog("Félicitation !", "La sauvegarde a été effectuée avec succès. Les données ont été stockées sur la mémoire du smartphone/tablette.");
            critRefresh(db.crit.id, callback);
        }
        else
        {
            try{
                JSONObject json = new JSONObject();
                json.put("projet", db.projet.toJson());
                json.put("crit", db.crit.toJson());

                //lancement du processus de synchronisation
                new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(db, HttpUrl.syncCrit(), json,  new HttpClientOnFinishProcess() {
                    @Override
                    public void OnFinishProcess(JSONObject ajson) { UploadResult(ajson, callback);}
                }));
            }catch(Exception e) {
                if(callback != null){
                    callback.onError();
                }
                ControllerActivity.createLogFile("CritFormActivity", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the server reply to a save. A status of 1 goes on to the photo upload and returns;
     * every other path calls the callback's onError, and all except the two auth errors end with
     * the generic error dialog.
     */
    public void UploadResult(final JSONObject ajson, final OnCompleteSyncCrit callback)
    {
        try{
            if(ajson.get("auth_error").toString().equalsIgnoreCase("1")){
                Controller.expireDialog();
                if(callback != null){
                    callback.onError();
                }
                return;
            }else if(ajson.get("auth_error").toString().equalsIgnoreCase("2")){
                Controller.alreadyConnectedDialog();
                if(callback != null){
                    callback.onError();
                }
                return;
            }else{
                if(ajson.get("status").toString().equalsIgnoreCase("1")) {
                    // The ids object is passed on because the server may give the record new ids,
                    // which the photo upload and critRefresh need.
                    uploadPictures(ajson.getJSONObject("ids"), callback);
                    return;
                }
                if(callback != null){
                    callback.onError();
                }
            }

        }catch (JSONException e) {
            if(callback != null){
                callback.onError();
            }
            ControllerActivity.createLogFile("CritFormActivity", e); e.printStackTrace();
        }

        Controller.createErrorDialog("Erreur", "Une erreur est survenue lors de la synchronisation des données. Veuillez réessayer.");
    }

    /**
     * Uploads the photos under the ids the server sent back, then refreshes the page with the
     * record's new id.
     */
    public void uploadPictures(final JSONObject ids, final OnCompleteSyncCrit callback)
    {
        final Database db = Database.getInstance();
        new CritUploadPictures(Controller, db, db.crit).refreshId(ids).start(new OnCompleteSyncCrit(){
            @Override
            public void onSuccess()
            {
                try
                {
                    Controller.createSuccessDialog("Félicitation !", "La synchronisation a été effectuée avec succès. Les données ont été transférées sur le serveur web.");
                    // Reads the new id from ids, for example {"Crit":[{"new":42}]} reloads the
                    // form with crit 42.
                    critRefresh(ids.getJSONArray("Crit").getJSONObject(0).getInt("new"), callback);
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(){
                // A failed picture upload shows an error and leaves the form as it is, so the
                // photos can be sent again.
                Controller.createErrorDialog("Erreur", "Une erreur est survenue lors de la synchronisation des photos. Veuillez réessayer.");
                if(callback != null){
                    callback.onError();
                }
            }
        });
    }

    /**
     * Updates the light copy of the record, reloads this form with the given id if it is still the
     * top page of the history, then reports success to the callback.
     */
    public void critRefresh(int cid, OnCompleteSyncCrit callback)
    {
        //rafraichissement du lite CRIT
        CritLight.update(cid);

        //lancement status de la page
        if(Controller.History[Controller.History.length-1].Classe.equals("crits.CritForm"))
        {
            // The id is passed as the single parameter, which onCreate sends to the server as the
            // crit to load.
            Controller.loadPage(new Parameter("crits.CritForm", "default", new String[]{String.valueOf(cid)},"", false));
        }

        if(callback != null){
            callback.onSuccess();
        }
    }

    //Î Gestion des photos
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        //condition sur la requête pour traiter les photos
        if (requestCode > 10000 && requestCode < 30000 && resultCode == Activity.RESULT_OK)
        {
            int position;
            Uri uri;
            // Codes under 20000 point to a file in the storage directory named after the photo id,
            // for example 11002 gives PHOTO_2, position 1 and the file 1002.jpg.
            if (requestCode < 20000)
            {
                position = getImgPositionById(requestCode - 10000);
                uri = Uri.fromFile(new File(ControllerActivity.getStorageDirectory(), Photos[position].id + ".jpg"));
            }
            else
            {
                // Codes from 20000 up carry a content URI, whose file path is read from the _data
                // column; 21005 gives PHOTO_5 and position 4.
                position = getImgPositionById(requestCode - 20000);
                Uri photoUri = data.getData();
                String[] filePathColumn = {"_data"};
                Cursor cursor = Controller.getContentResolver().query(photoUri, filePathColumn, null, null, null);
                String path = null;
                try {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (columnIndex != -1) path = cursor.getString(columnIndex);
                    }
                } finally {
                    // The cursor is closed in finally so it is released even when reading the
                    // column throws.
                    cursor.close();
                }
                // Without a readable path the photo is left as it was.
                if (path == null) return;
                uri = Uri.fromFile(new File(path));
            }
            Photos[position].onResponse(uri);
        }
    }

    /**
     * Linear search over the five photo views; returns -1 for an id not among them, for example
     * 1004 returns 3.
     */
    public int getImgPositionById(int id)
    {
        //recherche de la position de la photo par son identifiant
        for(int i=0; i<Photos.length; i++){
            if(Photos[i].id == id){
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the photo at the given id as base64, or an empty string when the id is unknown,
     * which syncJsonUpload treats the same as no picture.
     */
    public String getImgBase64ById(int id)
    {
        int position = getImgPositionById(id);
        if(position != -1){
            return Photos[position].getBase64();
        }else{
            return "";
        }
    }

    //Î gestion de la map
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        //initialisation de l'objet crit et définition de la taille
        final Database db = Database.getInstance();
        // The 5 dp line width is converted to pixels so the polyline looks the same on any screen
        // density.
        int lineWidth = Function.convertDp2Px(5);

        this.gMaps = googleMap;
        // The my-location layer is enabled only when fine location is granted.
        if (ContextCompat.checkSelfPermission(Controller, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            gMaps.setMyLocationEnabled(true);
        }

        // Three points are placed: the record itself and its two chambers, each with its own icon;
        // the green line joins only the two chambers.
        LatLng latlngCrit = new LatLng(db.crit.lat, db.crit.lng);
        LatLng latlngChambreSrc = new LatLng(db.crit.chambreSrc.lat, db.crit.chambreSrc.lng);
        LatLng latlngChambreDst = new LatLng(db.crit.chambreDst.lat, db.crit.chambreDst.lng);

        //ajout des points
        gMaps.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(Function.getBitmapFromVectorRessource(Controller, R.drawable.icon_maps_crit))).position(latlngCrit));
        gMaps.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(Function.getBitmapFromVectorRessource(Controller, R.drawable.icon_maps_a))).position(latlngChambreSrc));
        gMaps.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(Function.getBitmapFromVectorRessource(Controller, R.drawable.icon_maps_b))).position(latlngChambreDst));

        //ajout lignes
        gMaps.addPolyline(new PolylineOptions().add(latlngChambreSrc, latlngChambreDst).width(lineWidth).color(Controller.getResources().getColor(R.color.green)));

        //positionnement de la caméra
        gMaps.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(db.crit.mapLat, db.crit.mapLng), db.crit.mapZoom));

        //enregistrement des variations de la caméra
        gMaps.setOnCameraMoveListener(
                new GoogleMap.OnCameraMoveListener()
                {
                    @Override
                    public void onCameraMove()
                    {
                        // Every camera move writes the view back into db.crit, so the next save
                        // keeps it; the zoom is rounded, so 14.6 is stored as 15.
                        db.crit.mapLat = gMaps.getCameraPosition().target.latitude;
                        db.crit.mapLng = gMaps.getCameraPosition().target.longitude;
                        db.crit.mapZoom = Math.round(gMaps.getCameraPosition().zoom);
                    }
                }
        );
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The menu depends on the project state: one menu without a project, one for an offline
        // project and one for an online project.
        Database db = Database.getInstance();
        if(db.projet == null){
            Controller.getMenuInflater().inflate(R.menu.menu_crit_sansprojet, menu);
        }else if(db.projet.isOffline) {
            Controller.getMenuInflater().inflate(R.menu.menu_crit_offline, menu);
        }else{
            Controller.getMenuInflater().inflate(R.menu.menu_crit, menu);
        }
        return true;
    }

    //condition pour la sélection menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            // Leaving for the project list asks for confirmation first, because unsaved changes on
            // this record are lost. "OUI" goes back to an earlier project search page when the
            // history has one, otherwise it opens a new one.
            case R.id.actionbar_projet:
                new ListingView(Controller)
                    .addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener(){
                        @Override public void onClick(View view){
                            if(!Controller.HistoryBackToSearch("Projet")){
                                Controller.loadPage(new Parameter("Projet", "default", new String[]{}, "Rechercher un projet", true));
                            }
                        }
                    })
                    .addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener(){
                        @Override public void onClick(View view){

                        }
                    })
                    .show("Les modifications non synchronisées de ce CRIT seront perdues ! Voulez-vous continuer ?");

                return true;

            case R.id.actionbar_chambre:
                new ListingView(Controller)
                    .addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener(){
                        @Override public void onClick(View view){
                            // Goes back to the latest support search page, matched by the same
                            // regular expression that loadForm uses.
                            Controller.HistoryBackToSearch("supports.search.([a-z]+).SupportSearch([a-zA-Z]+)");
                        }
                    })
                    .addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener(){
                        @Override public void onClick(View view){

                        }
                    })
                    .show("Les modifications non synchronisées de ce CRIT seront perdues ! Voulez-vous continuer ?");

                return true;

            case R.id.actionbar_synchroniser:
                // The save goes through the full chain: validation, local or server save, photo
                // upload and page refresh.
                syncJsonUpload();
                return true;

            case R.id.actionbar_propos:
                Controller.Propos();
                return true;

            case R.id.actionbar_deconnexion:
                Controller.exit();
                return true;

            default:
                // Any other item is also reported as handled, so it is not passed on to any other
                // handler.
                return true;
        }
    }
}
