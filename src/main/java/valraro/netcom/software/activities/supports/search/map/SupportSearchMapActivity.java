/*
 * Shows the current project's supports and CRITs as markers on a Google map inside the search
 * result area, and drives an action bar above the map for creating, moving, duplicating, editing
 * and deleting them. showResult builds the map once; onMapReady then restores camera, layer and
 * overlay choices from the request parameters, and refreshMarker draws the markers and the lines
 * between linked supports. Each marker title holds "type-index", which every click handler parses
 * to find the entry in the inherited supports array or in the project's crits array. Actions that
 * place an item use the camera target as its position, reverse-geocode it through the server, fill
 * DB.support or DB.crit and upload it, and on success clear that field and call onButtonClick.
 * ChangeHistoryParam writes the view state back into the request parameters so that onMapReady can
 * restore it.
 */
package valraro.netcom.software.activities.supports.search.map;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;
import valraro.netcom.software.activities.crits.CritFormActivity;
import valraro.netcom.software.activities.crits.lib.LoadCrit;
import valraro.netcom.software.activities.crits.lib.OnCompleteSyncCrit;
import valraro.netcom.software.activities.supports.form.SupportFormActivity;
import valraro.netcom.software.activities.supports.lib.LoadSupport;
import valraro.netcom.software.activities.supports.lib.OnCompleteSyncSupport;
import valraro.netcom.software.activities.supports.lib.OnMapSelectedMarker;
import valraro.netcom.software.activities.supports.lib.SupportSearchAbstractActivity;

import lib.database.Aerien;
import lib.database.Crit;
import lib.database.CritLight;
import lib.database.CritType;
import lib.database.Database;
import lib.database.Masque;
import lib.database.Projet;
import lib.database.Support;
import lib.database.SupportLight;
import lib.database.SupportType;
import lib.database.Ville;
import lib.database.sqlite.SQLiteHelper;
import lib.form.ListingView;
import lib.form.MapsInfoWindowProjet;
import lib.form.MapsMarkerClickListener;
import lib.form.NewButton;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewImageButton;
import lib.form.NewImageView;
import lib.form.NewLinearLayout;
import lib.form.NewSpinner;
import lib.form.NewTextView;
import lib.localisation.GeoConverter;
import lib.localisation.SpinnerLayerMap;
import lib.localisation.XYZ;
import lib.recuperation.RecuperationAerienLight;
import lib.recuperation.RecuperationLight;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Function;
import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

/**
 * Extends the shared support search screen. Names used here but not declared here, such as
 * supports, Controller, the search spinners and onClickSupport, are inherited from the base class;
 * the map adds its own selection state and action-bar modes on top.
 */
public class SupportSearchMapActivity extends SupportSearchAbstractActivity
{
    /**
     * Null until onMapReady stores the map. showResult uses this to choose between building the
     * map layout and only redrawing, and ChangeHistoryParam uses it to decide whether map state is
     * saved.
     */
    private GoogleMap gMaps;
    /**
     * Layer chooser bound to the map in onMapReady; its selected layer is saved at Params[8] and
     * restored from there.
     */
    private SpinnerLayerMap spinnerLayerMap;
    /**
     * Overlay helpers created in onMapReady. refreshMarker redraws both right after the map is
     * cleared, and their checkbox states are saved from Params[9] onward.
     */
    private SupportSearchMapGeoJson supportSearchMapGeoJson;
    private SupportSearchMapLandRegistration supportSearchMapLandRegistration;

    /**
     * Prefixes of marker titles. Each marker is titled "<type>-<index>", e.g. "1-4" for
     * supports[4] and "2-0" for DB.projet.crits[0]; the index is only meaningful for the arrays as
     * they were when refreshMarker drew the marker.
     */
    public static final int SUPPORT_MARKER = 1;
    public static final int CRIT_MARKER = 2;

    /**
     * Currently highlighted marker of each kind, or null. They are tracked separately, so a
     * support and a CRIT can be highlighted at the same time; resetSelectedMarkersIcon restores
     * both icons and clears both fields.
     */
    private Marker selectedSupportMarker;
    private Marker selectedCritMarker;

    /**
     * Callbacks fired by setMapMarkerSelected after a marker gets its selected icon.
     * setActionBarNewButton points them at the edit panels; setActionBarNewCritForm replaces the
     * support callback so that support clicks pick the rooms of a new CRIT instead.
     */
    private OnMapSelectedMarker onSelectCrit;
    private OnMapSelectedMarker onSelectSupport;

    public SupportSearchMapActivity(ControllerActivity activity)
    {
        super(activity);
    }

    protected void showResult()
    {
        // First display: the result list is replaced by the map layout, selection and action bar
        // are reset inside that layout, then a SupportMapFragment is added. The map arrives
        // asynchronously through the Controller passed as callback, so nothing can be drawn here
        // yet.
        if( gMaps == null ) {
            Controller.clearFocus();
            LinearLayout Result = Controller.findViewById(R.id.chambre_search_resultat);
            Result.removeAllViewsInLayout();
            LinearLayout layout = (LinearLayout) Controller.getLayoutInflater().inflate(R.layout.supports_search_map, null);
            Result.addView(layout);

            // Runs before the fragment exists; it only touches views of the layout just added and
            // installs the default select callbacks.
            resetSelectedMarkersIcon();

            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            mapFragment.getMapAsync(Controller);
            Controller.getSupportFragmentManager().beginTransaction().add(R.id.supports_search_map, mapFragment).commit();
        } else {
            ChangeHistoryParam();
            resetSelectedMarkersIcon();
            refreshMarker();
        }
    }

    /**
     * Rasterizes the vector CRIT icon. refreshMarker calls this once per CRIT, so every CRIT
     * marker gets its own bitmap.
     */
    public Bitmap getCritMarkerBitmap()
    {
        return Function.getBitmapFromVectorRessource(Controller, R.drawable.icon_maps_crit);
    }

    /**
     * Returns the normal, unselected icon for supports[i], or null when i is past the end, in
     * which case callers skip the marker or leave its icon. Type ids 1 and 2 have four variants, 3
     * and 4 have two, and any other id falls back to the bal icons.
     */
    public Bitmap getSupportMarkerBitmap(int i)
    {
        if( supports.length <= i ) return null;
        SupportLight support = supports[i];

        int drawable = R.drawable.icon_maps_bal;
        switch( support.getSupportType().id )
        {
            case 1:
                drawable = R.drawable.icon_maps_chambre;
                // The checks run in order and the last match wins: aCreer alone gives the acreer
                // icon, isReleve alone the releve icon, and both true end on acreer_releve.
                if( support.aCreer ) drawable = R.drawable.icon_maps_chambre_acreer;
                if( support.isReleve ) drawable = R.drawable.icon_maps_chambre_releve;
                if( support.isReleve && support.aCreer ) drawable = R.drawable.icon_maps_chambre_acreer_releve;
                break;
            case 2:
                drawable = R.drawable.icon_maps_poteau;
                if( support.aCreer ) drawable = R.drawable.icon_maps_poteau_acreer;
                if( support.isReleve ) drawable = R.drawable.icon_maps_poteau_releve;
                if( support.isReleve && support.aCreer ) drawable = R.drawable.icon_maps_poteau_acreer_releve;
                break;
            case 3:
                // Types 3 and 4 have no aCreer variant; only isReleve changes their icon.
                drawable = R.drawable.icon_maps_poteau_enedis;
                if( support.isReleve ) drawable = R.drawable.icon_maps_poteau_enedis_releve;
                break;
            case 4:
                drawable = R.drawable.icon_maps_facade_enedis;
                if( support.isReleve ) drawable = R.drawable.icon_maps_facade_enedis_releve;
                break;
            default:
                drawable = R.drawable.icon_maps_bal;
                if( support.isReleve ) drawable = R.drawable.icon_maps_bal_releve;
        }

        return Function.getBitmapFromVectorRessource(Controller, drawable);
    }

    public void onMapReady(GoogleMap googleMap)
    {
        // Runs once the map is ready: installs the action bar and the location layer, creates the
        // overlay helpers, hooks the click handlers, draws the markers and then restores saved
        // view state from Controller.Request.Params, in the layout written by ChangeHistoryParam.
        gMaps = googleMap;

        setActionBarNewButton();
        // Needs gMaps set just above; before that, enableMyLocation does nothing.
        enableMyLocation();

        spinnerLayerMap = (SpinnerLayerMap) Controller.findViewById(R.id.supports_search_map_layers);
        spinnerLayerMap.setMap(gMaps);

        // Both helpers must exist before refreshMarker below, which calls refresh on each of them.
        supportSearchMapGeoJson = new SupportSearchMapGeoJson(Controller, gMaps);
        supportSearchMapLandRegistration = new SupportSearchMapLandRegistration(Controller, gMaps);

        // A tap on empty map clears both selections and returns the action bar to its add buttons,
        // discarding any open form.
        gMaps.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            public void onMapClick(LatLng latLng) {
                resetSelectedMarkersIcon();
            }
        });

        gMaps.setOnMarkerClickListener(new MapsMarkerClickListener(this));
        gMaps.setInfoWindowAdapter(new MapsInfoWindowProjet(this));

        // Default camera: the centre of the supports' bounding box at zoom 14. With at least 9
        // params, the saved position, zoom and layer in Params[5..8] replace it, e.g. "45.76",
        // "4.83", "16.0", "2" centres there at zoom 16 on layer 2.
        LatLng latLng = refreshMarker();
        float zoom = 14;
        if( Controller.Request.Params.length >= 9 ) {
            latLng = new LatLng(
                Double.parseDouble(Controller.Request.Params[5]),
                Double.parseDouble(Controller.Request.Params[6])
            );
            zoom = Float.parseFloat(Controller.Request.Params[7]);
            spinnerLayerMap.setSelectedLayer(Integer.parseInt(Controller.Request.Params[8], 10));
        }
        gMaps.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));

        // Params[9] and Params[10] are the line and polygon overlay flags; only the exact text "1"
        // checks a box, anything else unchecks it.
        if( Controller.Request.Params.length >= 11 ) {
            supportSearchMapGeoJson.setLineChecked(Controller.Request.Params[9].equals("1"));
            supportSearchMapGeoJson.setPolygonChecked(Controller.Request.Params[10].equals("1"));
        }

        // City flags follow from Params[11], one per city in getVilles order; i starts at 10
        // because it is pre-incremented. With 3 cities the array must hold at least 14 entries,
        // otherwise the cadastre checkboxes keep their defaults.
        Database DB = Database.getInstance();
        int i = 10;
        if( Controller.Request.Params.length >= DB.projet.villes.length + 11 ) {
            for( Ville ville : DB.projet.getVilles() ) {
                boolean checked = Controller.Request.Params[++i].equals("1");
                supportSearchMapLandRegistration.setCityChecked(ville.id, checked);
            }
        }
    }

    public LatLng refreshMarker()
    {
        // Redraws everything and returns the centre of the supports' bounding box, which
        // onMapReady uses as the default camera target.
        Database DB = Database.getInstance();
        // clear removes every marker, line and overlay, so the cadastre and GeoJSON layers are
        // redrawn first and the markers and links are added on top of them.
        gMaps.clear();
        supportSearchMapLandRegistration.refresh(gMaps);
        supportSearchMapGeoJson.refresh(gMaps);

        // Line width for links: 5 dp converted to pixels, so lines keep the same apparent width on
        // any screen density.
        int width = Function.convertDp2Px(5);

        //CRIT
        for( int i = 0; i < DB.projet.crits.length; i++ ) {
            // Deleted CRITs keep their slot in DB.projet.crits but get no marker; the index i in
            // the title still matches the array position, so lookups by title stay correct.
            CritLight crit = DB.projet.crits[i];

            Bitmap marker = getCritMarkerBitmap();
            if( !crit.isDeleted && marker != null ) {
                gMaps.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(marker))
                    .position(new LatLng(crit.lat, crit.lng))
                    .title(String.valueOf(CRIT_MARKER) + "-" + String.valueOf(i))
                );
            }
        }

        //SUPPORTS AND LINES BETWEEN SUPPORTS
        int brown = Controller.getResources().getColor(R.color.brown);
        int green = Controller.getResources().getColor(R.color.green);

        // Supports indexed by id so each id in supportsLies resolves directly; links to ids
        // outside the current result set are skipped below.
        SparseArray<SupportLight> allSupports = new SparseArray<SupportLight>();
        for( SupportLight support : supports ) {
            allSupports.put(support.id, support);
        }

        // Start values lie outside any valid latitude or longitude, so the first support sets both
        // bounds. With no supports the bounds are never updated and the returned centre is (0, 0),
        // since -9999 + 9999 = 0.
        double maxLat = -9999;
        double minLat = 9999;
        double maxLng = -9999;
        double minLng = 9999;
        for( int i = 0; i < supports.length; i++ ) {
            SupportLight support = supports[i];
            if( support.lat < minLat ) minLat = support.lat;
            if( support.lat > maxLat ) maxLat = support.lat;
            if( support.lng < minLng ) minLng = support.lng;
            if( support.lng > maxLng ) maxLng = support.lng;

            // A null bitmap only skips the marker; the support still counts for the bounds and its
            // links are still drawn.
            Bitmap marker = getSupportMarkerBitmap(i);
            if( marker != null ) {
                gMaps.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(marker))
                    .position(new LatLng(support.lat, support.lng))
                    .title(String.valueOf(SUPPORT_MARKER) + "-" + String.valueOf(i))
                );
            }
            // Each link is drawn from this support's side, so a pair that lists each other gets
            // two overlapping lines. Green means both ends are isReleve, brown otherwise; e.g. a
            // surveyed support linked to an unsurveyed one gives a brown line.
            for( int liaisonId : support.supportsLies ) {
                SupportLight linkedSupport = allSupports.get(liaisonId);
                if( linkedSupport != null ) {
                    int color = brown;
                    if( linkedSupport.isReleve && support.isReleve ) {
                        color = green;
                    }
                    gMaps.addPolyline(new PolylineOptions()
                        .add(new LatLng(support.lat, support.lng), new LatLng(linkedSupport.lat, linkedSupport.lng))
                        .width(width).color(color)
                    );
                }
            }
        }

        // Midpoint of the bounding box, e.g. latitudes 45.0 to 45.2 and longitudes 4.0 to 4.4 give
        // (45.1, 4.2).
        return new LatLng((maxLat + minLat)/2, (maxLng + minLng)/2);
    }

    /**
     * Restores a marker's normal icon by decoding its title, and always returns null so callers
     * can write field = resetSelectedMarkerIcon(field) to restore and clear in one step. A null
     * marker does nothing; a title that is not two integers joined by "-" throws from the parsing.
     */
    public Marker resetSelectedMarkerIcon(Marker marker)
    {
        if( marker != null ) {
            String title[] = marker.getTitle().split("-");
            int type = Integer.parseInt(title[0]);
            int i = Integer.parseInt(title[1]);
            switch( type ) {
                case SUPPORT_MARKER:
                    // The support icon is recomputed from the current supports array, so it
                    // reflects any change to aCreer or isReleve since the marker was drawn.
                    Bitmap bitmap = getSupportMarkerBitmap(i);
                    if( bitmap != null ) marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    break;
                case CRIT_MARKER: {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(getCritMarkerBitmap()));
                    break;
                }
            }
        }
        return null;
    }

    public void resetSelectedMarkersIcon()
    {
        // Both selections are restored and cleared, then the action bar is reset, which also
        // reinstalls the default select callbacks; any form open in the action bar is discarded.
        selectedSupportMarker = resetSelectedMarkerIcon(selectedSupportMarker);
        selectedCritMarker = resetSelectedMarkerIcon(selectedCritMarker);
        setActionBarNewButton();
    }

    public void setMapMarkerSelected(Marker marker)
    {
        // Highlights a clicked marker: the previous marker of the same kind gets its normal icon
        // back first, then the new one gets its selected icon, is stored, and the matching
        // callback runs. Selected icons ignore isReleve; the normal icon comes back on the next
        // reset.
        if( marker != null ) {
            String title[] = marker.getTitle().split("-");
            int type = Integer.parseInt(title[0]);
            int i = Integer.parseInt(title[1]);
            switch( type ) {
                case SUPPORT_MARKER:
                    selectedSupportMarker = resetSelectedMarkerIcon(selectedSupportMarker);
                    SupportLight support = supports[i];
                    int drawable = R.drawable.icon_maps_bal_select;
                    // Type ids 1 and 2 have an aCreer selected variant, 3 and 4 one icon each, and
                    // any other id keeps the bal selected icon set above.
                    switch( support.getSupportType().id ) {
                        case 1:
                            drawable = R.drawable.icon_maps_chambre_select;
                            if( support.aCreer ) drawable = R.drawable.icon_maps_chambre_acreer_select;
                            break;
                        case 2:
                            drawable = R.drawable.icon_maps_poteau_select;
                            if( support.aCreer ) drawable = R.drawable.icon_maps_poteau_acreer_select;
                            break;
                        case 3:
                            drawable = R.drawable.icon_maps_poteau_enedis_select;
                            break;
                        case 4:
                            drawable = R.drawable.icon_maps_facade_enedis_select;
                            break;
                    }
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(Function.getBitmapFromVectorRessource(Controller, drawable)));
                    selectedSupportMarker = marker;
                    // The callback runs after the field is set, because setActionBarEditButtons
                    // reads selectedSupportMarker to build its panel.
                    if( onSelectSupport != null ) onSelectSupport.onSelected(marker);
                    break;
                case CRIT_MARKER: {
                    selectedCritMarker = resetSelectedMarkerIcon(selectedCritMarker);
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(Function.getBitmapFromVectorRessource(Controller, R.drawable.icon_maps_crit_select)));
                    selectedCritMarker = marker;
                    // Same order as for supports: setActionBarCritEditButtons reads
                    // selectedCritMarker, so it must already hold this marker.
                    if( onSelectCrit != null ) onSelectCrit.onSelected(marker);
                    break;
                }
            }
        }
    }

    private void setActionBarNewButton()
    {
        // Default action-bar mode: reinstates the select callbacks that open the edit panels,
        // hides the centre icon and shows the two add buttons, which switch to the support or CRIT
        // creation form.
        Controller.clearFocus();
        // Replacing both callbacks here undoes the room-picking callback installed by
        // setActionBarNewCritForm.
        onSelectSupport = new OnMapSelectedMarker() {
            @Override
            public void onSelected(Marker marker) {
                setActionBarEditButtons();
            }
        };
        onSelectCrit = new OnMapSelectedMarker() {
            @Override
            public void onSelected(Marker marker) {
                setActionBarCritEditButtons();
            }
        };

        NewImageView icon = Controller.findViewById(R.id.supports_search_map_icon);
        icon.setVisibility(View.GONE);

        LinearLayout action = Controller.findViewById(R.id.supports_search_map_actions);
        action.removeAllViewsInLayout();
        LinearLayout layout = (LinearLayout) Controller.getLayoutInflater().inflate(R.layout.supports_search_map_action_new, null);
        action.addView(layout);

        NewButton submit = Controller.findViewById(R.id.supports_search_map_button_add);
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setActionBarNewForm();
            }
        });
        submit = Controller.findViewById(R.id.supports_search_map_button_add_crit);
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setActionBarNewCritForm();
            }
        });
    }

    private void setActionBarNewForm()
    {
        // Support creation form: the user picks a type and a number and pans the map so the centre
        // icon marks the spot; the position used is the camera target at the moment of the click.
        Controller.clearFocus();
        LinearLayout action = Controller.findViewById(R.id.supports_search_map_actions);
        action.removeAllViewsInLayout();
        LinearLayout layout = (LinearLayout) Controller.getLayoutInflater().inflate(R.layout.supports_search_map_action_new_form, null);
        action.addView(layout);

        NewSpinner spinnerType = Controller.findViewById(R.id.supports_search_map_new_type);
        spinnerType.setSupportTypeAdapter(Controller);
        NewEditText editNumero = Controller.findViewById(R.id.supports_search_map_new_numero);

        // The centre icon sits over the middle of the map, which is the camera target read on
        // submit.
        NewImageView icon = Controller.findViewById(R.id.supports_search_map_icon);
        icon.setImageResource(R.drawable.icon_maps_support_center);
        icon.setVisibility(View.VISIBLE);

        NewImageButton submit = Controller.findViewById(R.id.supports_search_map_new_add);
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final int type = spinnerType.getTrueSelectedItemPosition();
                // A type position of -1 or an empty number stops here with an error dialog, before
                // any request is sent.
                if( type == -1 || editNumero.getText().length() == 0 ) {
                    Controller.createErrorDialog("Erreur !", "Type ou numéro non saisi.");
                    return;
                }

                Database DB = Database.getInstance();
                final String numero = editNumero.getText().toString();
                // The spinner position indexes DB.supportTypes directly, so the spinner order must
                // match that array.
                final SupportType supportType = DB.supportTypes[type];
                // Captured before the request, so panning the map during the round trip does not
                // move the new support.
                final LatLng latLng = gMaps.getCameraPosition().target;
                try {
                    JSONObject json = new JSONObject();
                    json.put("lat", latLng.latitude);
                    json.put("lng", latLng.longitude);
                    // Reverse geocoding on the server turns the point into an address. auth_error
                    // 1 and 2 open the expired-session and already-connected dialogs; otherwise an
                    // address object with num_voie, type_voie, voie and ville is expected.
                    new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(DB, utils.http.HttpUrl.reverseGeocoding(), json, new HttpClientOnFinishProcess() {
                        public void OnFinishProcess(JSONObject data) {
                            try {
                                if( data.getInt("auth_error") == 1 ) {
                                    Controller.expireDialog();
                                } else if( data.getInt("auth_error") == 2 ) {
                                    Controller.alreadyConnectedDialog();
                                } else {
                                    JSONObject jsonAddress = data.getJSONObject("address");
                                    // Id -1 marks a support not yet stored; the address comes from
                                    // the server, the coordinates from the camera, and the support
                                    // is then attached to the current project and its operator.
                                    DB.support = new Support(-1,
                                        numero, supportType, "",
                                        DB.getPoteauModeleById(-1), "",
                                        jsonAddress.getString("num_voie"), null, DB.getTypeVoieById(jsonAddress.getInt("type_voie")), jsonAddress.getString("voie"),
                                        DB.getVilleById(jsonAddress.getInt("ville")),
                                        latLng.latitude, latLng.longitude, false
                                    );
                                    DB.support.projets = new Projet[1];
                                    DB.support.projets[0] = DB.projet;
                                    DB.support.operateur = DB.projet.operateur;
                                    // The WGS84 camera target is also stored converted to Lambert
                                    // II étendu and Lambert 93, each pair as strings.
                                    lib.localisation.LatLng newLatLng = new lib.localisation.LatLng(latLng.latitude, latLng.longitude);
                                    XYZ pos = GeoConverter.WGS84ToLambertIIEtendu(newLatLng);
                                    DB.support.LambertX = String.valueOf(pos.x);
                                    DB.support.LambertY = String.valueOf(pos.y);
                                    pos = GeoConverter.WGS84ToLambert93(newLatLng);
                                    DB.support.Lambert93X = String.valueOf(pos.x);
                                    DB.support.Lambert93Y = String.valueOf(pos.y);
                                    (new SupportFormActivity(Controller)).uploadSync(new OnCompleteSyncSupport() {
                                        public void onSuccess() {
                                            DB.support = null;
                                            onButtonClick();
                                        }
                                        public void onError() {
                                        }
                                    });
                                }
                            } catch( JSONException e ) {
                                // Missing or mistyped keys in the response end here: the error is
                                // written to a log file and nothing is uploaded.
                                ControllerActivity.createLogFile("SupportSearchMapActivity", e);
                                e.printStackTrace();
                            }
                        }
                    }));
                } catch( JSONException e ) {
                    ControllerActivity.createLogFile("SupportSearchMapActivity", e);
                    e.printStackTrace();
                }
            }
        });
    }

    private void setActionBarNewCritForm()
    {
        // CRIT creation form: two supports are picked as source and destination rooms by clicking
        // their markers, then the CRIT is created at the camera target. The add button and the
        // destination row stay hidden until rooms are picked.
        Controller.clearFocus();
        LinearLayout action = Controller.findViewById(R.id.supports_search_map_actions);
        action.removeAllViewsInLayout();
        LinearLayout layout = (LinearLayout) Controller.getLayoutInflater().inflate(R.layout.supports_search_map_action_new_crit_form, null);
        action.addView(layout);

        NewImageView icon = Controller.findViewById(R.id.supports_search_map_icon);
        icon.setImageResource(R.drawable.icon_maps_crit_center);
        icon.setVisibility(View.VISIBLE);

        NewSpinner spinnerType = Controller.findViewById(R.id.supports_search_map_new_crit_type);
        spinnerType.setCritTypeAdapter(Controller);
        NewTextView textChambreA = Controller.findViewById(R.id.supports_search_map_new_crit_chambre_src);
        NewLinearLayout layoutChambreB = Controller.findViewById(R.id.supports_search_map_new_crit_chambre_dst_container);
        layoutChambreB.setVisibility(View.GONE);
        NewTextView textChambreB = Controller.findViewById(R.id.supports_search_map_new_crit_chambre_dst);
        NewImageButton submit = Controller.findViewById(R.id.supports_search_map_new_crit_add);
        submit.setVisibility(View.GONE);
        // Holds the chosen rooms for this form only; opening the form again starts with a new,
        // empty instance.
        final NewCritForm newCritForm = new NewCritForm();

        // While this form is shown, a support click feeds newCritForm instead of opening the edit
        // panel. The first click sets room A, the second room B and reveals the add button; later
        // clicks change nothing because both slots are filled. Clicking the same support twice
        // makes it both A and B.
        onSelectSupport = new OnMapSelectedMarker() {
            @Override
            public void onSelected(Marker marker) {
                String title[] = marker.getTitle().split("-");
                int type = Integer.parseInt(title[0]);
                int i = Integer.parseInt(title[1]);
                switch( type ) {
                    case SUPPORT_MARKER:
                        SupportLight support = supports[i];
                        newCritForm.setChambre(support);
                        textChambreA.setText(newCritForm.getChambreA().toString());
                        layoutChambreB.setVisibility(View.VISIBLE);
                        if( newCritForm.getChambreB() != null ) {
                            textChambreB.setText(newCritForm.getChambreB().toString());
                            submit.setVisibility(View.VISIBLE);
                        }
                        // The listener is attached again on every support click; it reads the
                        // rooms from newCritForm when the button is pressed.
                        submit.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Database DB = Database.getInstance();
                                // Here the plain selected position indexes DB.critType, so the
                                // spinner order must match that array.
                                final CritType type = DB.critType[spinnerType.getSelectedItemPosition()];

                                final LatLng latLng = gMaps.getCameraPosition().target;
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("lat", latLng.latitude);
                                    json.put("lng", latLng.longitude);
                                    new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(DB, HttpUrl.reverseGeocoding(), json, new HttpClientOnFinishProcess() {
                                        public void OnFinishProcess(JSONObject data) {
                                            try {
                                                if( data.getInt("auth_error") == 1 ) {
                                                    Controller.expireDialog();
                                                } else if( data.getInt("auth_error") == 2 ) {
                                                    Controller.alreadyConnectedDialog();
                                                } else {
                                                    JSONObject jsonAddress = data.getJSONObject("address");
                                                    // Id -1 marks a new CRIT; its name is the CRIT
                                                    // type's nom and its address comes from the reverse
                                                    // geocoding answer.
                                                    DB.crit = new Crit(-1, type.nom,
                                                        jsonAddress.getString("num_voie"), null, DB.getTypeVoieById(jsonAddress.getInt("type_voie")), jsonAddress.getString("voie"), DB.getVilleById(jsonAddress.getInt("ville")),
                                                        latLng.latitude, latLng.longitude
                                                    );
                                                    lib.localisation.LatLng newLatLng = new lib.localisation.LatLng(latLng.latitude, latLng.longitude);
                                                    XYZ pos = GeoConverter.WGS84ToLambertIIEtendu(newLatLng);
                                                    DB.crit.lambertX = pos.x;
                                                    DB.crit.lambertY = pos.y;
                                                    pos = GeoConverter.WGS84ToLambert93(newLatLng);
                                                    DB.crit.lambert93X = pos.x;
                                                    DB.crit.lambert93Y = pos.y;
                                                    DB.crit.projet = DB.projet;
                                                    DB.crit.chambreSrc = newCritForm.getChambreA();
                                                    DB.crit.chambreDst = newCritForm.getChambreB();
                                                    // Fixed defaults: trench length 1 and stored map
                                                    // zoom 20, with the stored map centre equal to the
                                                    // CRIT position. The distances to both rooms are
                                                    // computed by getDistance from the new CRIT.
                                                    DB.crit.longueurTranchee = 1;
                                                    DB.crit.distanceChambreSrcMedian = DB.crit.getDistance(newCritForm.getChambreA());
                                                    DB.crit.distanceChambreDstMedian = DB.crit.getDistance(newCritForm.getChambreB());
                                                    DB.crit.mapLat = latLng.latitude;
                                                    DB.crit.mapLng = latLng.longitude;
                                                    DB.crit.mapZoom = 20;
                                                    (new CritFormActivity(Controller)).uploadSync(new OnCompleteSyncCrit() {
                                                        public void onSuccess() {
                                                            DB.crit = null;
                                                            onButtonClick();
                                                        }
                                                        public void onError() {
                                                        }
                                                    });
                                                }
                                            } catch( JSONException e ) {
                                                ControllerActivity.createLogFile("SupportSearchMapActivity", e);
                                                e.printStackTrace();
                                            }
                                        }
                                    }));
                                } catch( JSONException e ) {
                                    ControllerActivity.createLogFile("SupportSearchMapActivity", e);
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    default:
                        Controller.createErrorDialog("Erreur !", "L'élément sélectionné n'est pas un support.");
                }
            }
        };
    }

    private void setActionBarEditButtons()
    {
        // Support edit panel, reached through onSelectSupport after a support is highlighted:
        // shows the support's label and address and offers move, duplicate and full edit.
        Controller.clearFocus();
        if( selectedSupportMarker == null ) {
            Controller.createErrorDialog("Erreur !", "Aucun support sélectionné.");
            return;
        }

        // The title is decoded again rather than stored, so the index refers to supports as drawn
        // by the last refreshMarker.
        String title[] = selectedSupportMarker.getTitle().split("-");
        int type = Integer.parseInt(title[0]);
        final int i = Integer.parseInt(title[1]);
        switch( type ) {
            case SUPPORT_MARKER:
                NewImageView icon = Controller.findViewById(R.id.supports_search_map_icon);
                icon.setVisibility(View.GONE);

                final SupportLight support = supports[i];
                LinearLayout action = Controller.findViewById(R.id.supports_search_map_actions);
                action.removeAllViewsInLayout();
                LinearLayout layout = (LinearLayout) Controller.getLayoutInflater().inflate(R.layout.supports_search_map_action_edit, null);
                action.addView(layout);

                NewTextView title1 = Controller.findViewById(R.id.supports_search_map_edit_title);
                title1.setText(support.toString());
                NewTextView address = Controller.findViewById(R.id.supports_search_map_edit_address);
                address.setText(support.getAdresse());

                NewButton edit = Controller.findViewById(R.id.supports_search_map_button_move);
                edit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        setActionBarMoveForm();
                    }
                });

                NewButton duplicate = Controller.findViewById(R.id.supports_search_map_button_duplicate);
                duplicate.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        setActionBarDuplicateForm();
                    }
                });

                // The same variable is reused for the full-edit button, which clears the map and
                // hands the index to onClickSupport.
                edit = Controller.findViewById(R.id.supports_search_map_button_edit);
                edit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        gMaps.clear();
                        onClickSupport(i);
                    }
                });
                break;
            default:
                Controller.createErrorDialog("Erreur !", "L'élément sélectionné n'est pas un support.");
        }
    }

    private void setActionBarCritEditButtons()
    {
        // CRIT edit panel, reached through onSelectCrit: shows the CRIT's label and address and
        // offers move, full edit and delete.
        Controller.clearFocus();
        if( selectedCritMarker == null ) {
            Controller.createErrorDialog("Erreur !", "Aucun CRIT sélectionné.");
            return;
        }

        String title[] = selectedCritMarker.getTitle().split("-");
        int type = Integer.parseInt(title[0]);
        final int i = Integer.parseInt(title[1]);
        switch( type ) {
            case CRIT_MARKER:
                Database DB = Database.getInstance();
                // The index from the title goes straight into DB.projet.crits, the same array
                // refreshMarker used to draw the marker.
                final CritLight crit = DB.projet.crits[i];
                NewImageView icon = Controller.findViewById(R.id.supports_search_map_icon);
                icon.setVisibility(View.GONE);

                LinearLayout action = Controller.findViewById(R.id.supports_search_map_actions);
                action.removeAllViewsInLayout();
                LinearLayout layout = (LinearLayout) Controller.getLayoutInflater().inflate(R.layout.supports_search_map_action_edit_crit, null);
                action.addView(layout);

                NewTextView title1 = Controller.findViewById(R.id.supports_search_map_edit_crit_title);
                title1.setText(crit.toString());
                NewTextView address = Controller.findViewById(R.id.supports_search_map_edit_crit_address);
                address.setText(crit.getAdresse());

                NewButton edit = Controller.findViewById(R.id.supports_search_map_crit_button_move);
                edit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        setActionBarCritMoveForm();
                    }
                });
                edit = Controller.findViewById(R.id.supports_search_map_crit_button_edit);
                edit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        gMaps.clear();
                        onClickCrit(i);
                    }
                });
                edit = Controller.findViewById(R.id.supports_search_map_crit_button_delete);
                edit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        setActionBarCritDelete();
                    }
                });
                break;
            default:
                Controller.createErrorDialog("Erreur !", "L'élément sélectionné n'est pas un CRIT.");
        }
    }

    private void setActionBarMoveForm()
    {
        // Loads the full Support behind the selected light entry; the LoadSupport subclass
        // receives it in onComplete, which opens the move form.
        if( selectedSupportMarker == null ) {
            Controller.createErrorDialog("Erreur !", "Aucun support sélectionné.");
            return;
        }

        String title[] = selectedSupportMarker.getTitle().split("-");
        int type = Integer.parseInt(title[0]);
        int i = Integer.parseInt(title[1]);
        switch( type ) {
            case SUPPORT_MARKER:
                SupportLight toLoad = supports[i];
                new LoadSupport(Controller, toLoad) {
                    public void onComplete(Support support) {
                        setActionBarMoveForm(support);
                    }
                    public void onError() {
                    }
                };
                break;
            default:
                Controller.createErrorDialog("Erreur !", "Le support sélectionné n'est pas du bon type.");
        }
    }

    private void setActionBarMoveForm(final Support support)
    {
        // Move form inside the support edit panel: the centre icon marks the new spot, and on
        // submit the loaded support is put in DB.support, moved to the camera target with
        // changeLatLng and uploaded.
        Controller.clearFocus();
        LinearLayout form = Controller.findViewById(R.id.supports_search_map_edit_form);
        form.removeAllViewsInLayout();
        LinearLayout layout = (LinearLayout) Controller.getLayoutInflater().inflate(R.layout.supports_search_map_action_edit_move_form, null);
        form.addView(layout);

        NewImageView icon = Controller.findViewById(R.id.supports_search_map_icon);
        icon.setImageResource(R.drawable.icon_maps_support_center);
        icon.setVisibility(View.VISIBLE);
        NewButton move = Controller.findViewById(R.id.supports_search_map_edit_move_submit);
        move.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Database DB = Database.getInstance();
                LatLng latLng = gMaps.getCameraPosition().target;
                // DB.support must hold the support before uploadSync, which sends that shared
                // field; it is cleared again on success.
                DB.support = support;
                DB.support.changeLatLng(latLng.latitude, latLng.longitude);
                (new SupportFormActivity(Controller)).uploadSync(new OnCompleteSyncSupport() {
                    public void onSuccess() {
                        DB.support = null;
                        onButtonClick();
                    }
                    public void onError() {
                    }
                });
            }
        });
    }

    private void setActionBarCritDelete()
    {
        // Loads the full CRIT and asks for confirmation; only OUI calls deleteCrit, NON does
        // nothing.
        if( selectedCritMarker == null ) {
            Controller.createErrorDialog("Erreur !", "Aucun CRIT sélectionné.");
            return;
        }

        String title[] = selectedCritMarker.getTitle().split("-");
        int type = Integer.parseInt(title[0]);
        final int i = Integer.parseInt(title[1]);
        switch( type ) {
            case CRIT_MARKER:
                Database DB = Database.getInstance();
                final CritLight toLoad = DB.projet.crits[i];
                new LoadCrit(Controller, toLoad) {
                    public void onComplete(final Crit crit) {
                        new ListingView(Controller)
                            .addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener() {
                                public void onClick(View v) {
                                    deleteCrit(crit);
                                }
                            })
                            .addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener() {
                                public void onClick(View v) {
                                }
                            })
                            .show("Etes-vous sur de vouloir supprimer ce CRIT ?");
                    }
                    public void onError() {
                    }
                };
                break;
            default:
                Controller.createErrorDialog("Erreur !", "Le CRIT sélectionné n'est pas du bon type.");
        }
    }

    private void deleteCrit(final Crit crit)
    {
        // Marks the CRIT deleted in both the loaded object and the project's light entry before
        // anything is sent, so refreshMarker skips it on the next redraw whatever the server
        // answers.
        final Database DB = Database.getInstance();
        DB.crit = crit;
        CritLight toDelete = DB.projet.getCritById(DB.crit.id);
        DB.crit.isDeleted = true;
        toDelete.isDeleted = true;

        // Offline projects also flag both objects as updated, save them to local storage and
        // redraw at once. Online, the project and CRIT are sent to syncCrit instead.
        if( DB.projet != null && DB.projet.isOffline ) {
            DB.crit.isUpdated = true;
            toDelete.isUpdated = true;
            DB.crit.saveToDb();
            toDelete.saveToDb(true);
            deleteCritResult();
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("projet", DB.projet.toJson());
                json.put("crit", DB.crit.toJson());
                new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(DB, HttpUrl.syncCrit(), json, new HttpClientOnFinishProcess() {
                    public void OnFinishProcess(JSONObject data) {
                        try {
                            JSONArray deleted = data.getJSONArray("deleted");
                            // The map is redrawn only when the first id in the response's deleted
                            // array is this CRIT's id; an empty array or another id leaves the map
                            // as it is, while the local deleted flags stay set.
                            if( deleted.length() > 0 && deleted.getInt(0) == DB.crit.id ) {
                                deleteCritResult();
                            }
                        } catch( JSONException e ) {
                            ControllerActivity.createLogFile("SupportSearchMapActivity", e);
                            e.printStackTrace();
                        }
                    }
                }));
            } catch( Exception e ) {
                ControllerActivity.createLogFile("SupportSearchMapActivity", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Redraws through showResult; the map exists here, so its second branch saves history, clears
     * the selection and rebuilds the markers.
     */
    private void deleteCritResult()
    {
        showResult();
    }

    private void setActionBarCritMoveForm()
    {
        // Same selection checks as for supports; additionally a CRIT whose light entry has id -1
        // is refused with an error dialog before any load.
        if( selectedCritMarker == null ) {
            Controller.createErrorDialog("Erreur !", "Aucun CRIT sélectionné.");
            return;
        }

        String title[] = selectedCritMarker.getTitle().split("-");
        int type = Integer.parseInt(title[0]);
        int i = Integer.parseInt(title[1]);
        switch(type) {
            case CRIT_MARKER:
                Database DB = Database.getInstance();
                CritLight toLoad = DB.projet.crits[i];
                if( toLoad.id == -1 ) {
                    Controller.createErrorDialog("Erreur !", "ID -1");
                    return;
                }
                new LoadCrit(Controller, toLoad) {
                    public void onComplete(final Crit crit) {
                        setActionBarCritMoveForm(crit);
                    }
                    public void onError() {
                    }
                };
                break;
            default:
                Controller.createErrorDialog("Erreur !", "L'élément sélectionné n'est pas un CRIT.");
        }
    }

    private void setActionBarCritMoveForm(final Crit crit)
    {
        // Reuses the support move layout, inflated into the CRIT edit panel's form area; submit
        // moves the loaded CRIT to the camera target with changeLatLng and uploads it through
        // CritFormActivity.
        Controller.clearFocus();
        LinearLayout form = Controller.findViewById(R.id.supports_search_map_edit_crit_form);
        form.removeAllViewsInLayout();
        LinearLayout layout = (LinearLayout) Controller.getLayoutInflater().inflate(R.layout.supports_search_map_action_edit_move_form, null);
        form.addView(layout);

        NewImageView icon = Controller.findViewById(R.id.supports_search_map_icon);
        icon.setImageResource(R.drawable.icon_maps_crit_center);
        icon.setVisibility(View.VISIBLE);
        NewButton move = Controller.findViewById(R.id.supports_search_map_edit_move_submit);
        move.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Database DB = Database.getInstance();
                LatLng latLng = gMaps.getCameraPosition().target;
                DB.crit = crit;
                DB.crit.changeLatLng(latLng.latitude, latLng.longitude);
                (new CritFormActivity(Controller)).uploadSync(new OnCompleteSyncCrit() {
                    public void onSuccess() {
                        DB.crit = null;
                        onButtonClick();
                    }
                    public void onError() {
                    }
                });
            }
        });
    }

    private void setActionBarDuplicateForm()
    {
        // Loads the full Support behind the selected light entry and opens the duplicate form with
        // it in onComplete.
        if( selectedSupportMarker == null ) {
            Controller.createErrorDialog("Erreur !", "Aucun support sélectionné.");
            return;
        }

        String title[] = selectedSupportMarker.getTitle().split("-");
        int type = Integer.parseInt(title[0]);
        int i = Integer.parseInt(title[1]);
        switch( type ) {
            case SUPPORT_MARKER:
                SupportLight toLoad = supports[i];
                new LoadSupport(Controller, toLoad) {
                    public void onComplete(Support support) {
                        setActionBarDuplicateForm(support);
                    }
                    public void onError() {
                    }
                };
                break;
            default:
                Controller.createErrorDialog("Erreur !", "L'élément sélectionné n'est pas un support.");
        }
    }

    private void setActionBarDuplicateForm(final Support support)
    {
        // Duplicate form: a new number plus one existing masque (type 1) or aerien (types 2 to 4)
        // to carry into the copy; for types 2 to 4 a checkbox also offers a second copied aerien.
        // Other type ids get neither adapter.
        Controller.clearFocus();
        LinearLayout form = Controller.findViewById(R.id.supports_search_map_edit_form);
        form.removeAllViewsInLayout();
        LinearLayout layout = (LinearLayout) Controller.getLayoutInflater().inflate(R.layout.supports_search_map_action_edit_duplicate_form, null);
        form.addView(layout);

        final NewEditText numero = Controller.findViewById(R.id.supports_search_map_duplicate_numero);
        final NewSpinner recup = Controller.findViewById(R.id.supports_search_map_duplicate_recup);
        NewLinearLayout layoutDuplicate = Controller.findViewById(R.id.supports_search_map_duplicate_copy_container);
        final NewCheckBox duplicateRecup = Controller.findViewById(R.id.supports_search_map_duplicate_copy);
        int supportType = support.supportType.id;
        switch( supportType ) {
            case 1:
                recup.setMasqueAdapter(Controller, support.masques);
                break;
            case 2:
            case 3:
            case 4:
                recup.setAerienAdapter(Controller, support.aeriens);
                layoutDuplicate.setVisibility(View.VISIBLE);
                break;
        }

        NewImageView icon = Controller.findViewById(R.id.supports_search_map_icon);
        icon.setImageResource(R.drawable.icon_maps_support_center);
        icon.setVisibility(View.VISIBLE);

        NewImageButton submit = Controller.findViewById(R.id.supports_search_map_duplicate);
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty number shows an error dialog and sends nothing.
                if( numero.getText().length() == 0 ) {
                    Controller.createErrorDialog("Erreur !", "Aucun numéro saisi.");
                } else {
                    final Database DB = Database.getInstance();
                    LatLng latLng = gMaps.getCameraPosition().target;
                    try {
                        JSONObject json = new JSONObject();
                        json.put("lat", latLng.latitude);
                        json.put("lng", latLng.longitude);
                        new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(DB, HttpUrl.reverseGeocoding(), json, new HttpClientOnFinishProcess() {
                            public void OnFinishProcess(JSONObject data) {
                                try {
                                    if( data.getInt("auth_error") == 1 ) {
                                        Controller.expireDialog();
                                    } else if( data.getInt("auth_error") == 2 ) {
                                        Controller.alreadyConnectedDialog();
                                    } else {
                                        JSONObject jsonAddress = data.getJSONObject("address");
                                        // duplicate gives a copy with the new number; its address,
                                        // position and both Lambert pairs are then replaced by
                                        // values for the camera target.
                                        DB.support = support.duplicate(numero.getText().toString());
                                        DB.support.numVoie = jsonAddress.getString("num_voie");
                                        DB.support.complNumVoie = null;
                                        DB.support.typeVoie = DB.getTypeVoieById(jsonAddress.getInt("type_voie"));
                                        DB.support.voie = jsonAddress.getString("voie");
                                        DB.support.ville = DB.getVilleById(jsonAddress.getInt("ville"));
                                        DB.support.lat = latLng.latitude;
                                        DB.support.lng = latLng.longitude;
                                        lib.localisation.LatLng newLatLng = new lib.localisation.LatLng(latLng.latitude, latLng.longitude);
                                        XYZ pos = GeoConverter.WGS84ToLambertIIEtendu(newLatLng);
                                        DB.support.LambertX = String.valueOf(pos.x);
                                        DB.support.LambertY = String.valueOf(pos.y);
                                        pos = GeoConverter.WGS84ToLambert93(newLatLng);
                                        DB.support.Lambert93X = String.valueOf(pos.x);
                                        DB.support.Lambert93Y = String.valueOf(pos.y);
                                        // This local shadows the outer supportType but holds the
                                        // same id, read from the loaded support.
                                        int supportType = support.supportType.id;
                                        switch( supportType ) {
                                            case 1:
                                                // With nothing chosen (-1) the copy keeps the
                                                // masques or aeriens that duplicate returned.
                                                int indexRecup = recup.getTrueSelectedItemPosition();
                                                if( indexRecup != -1 ) {
                                                    Masque masque = support.masques[indexRecup];
                                                    // The source masque position is shifted by 7 and
                                                    // values above 14 wrap by subtracting 14: position 3
                                                    // gives 10, position 9 gives 16 - 14 = 2, and
                                                    // position 7 gives 14, which is not above 14 and
                                                    // stays.
                                                    int masqueLigneV = masque.Position + 7;
                                                    if( masqueLigneV > 14 ) masqueLigneV -= 14;
                                                    DB.support.masques = new Masque[1];
                                                    // The copy gets exactly one new masque with a random
                                                    // id, the first masque name, the source's Fictif,
                                                    // BlocX and BlocY, and the shifted line;
                                                    // recuperationFromSupport then takes source index
                                                    // and copy index 0 and its return value replaces
                                                    // DB.support.
                                                    DB.support.masques[0] = new Masque(SQLiteHelper.getRandomId(), masque.Fictif, DB.masqueNoms[0], "", masque.BlocX, masque.BlocY, null, masqueLigneV, DB.User);
                                                    DB.support = RecuperationLight.recuperationFromSupport(support, indexRecup, DB.support, 0);
                                                }
                                                break;
                                            case 2:
                                            case 3:
                                            case 4:
                                                indexRecup = recup.getTrueSelectedItemPosition();
                                                if( indexRecup != -1 ) {
                                                    Aerien aerien = support.aeriens[indexRecup];
                                                    DB.support.aeriens = new Aerien[1];
                                                    // One new aerien numbered 1 with the source angle
                                                    // passed twice; linkTwoAeriens takes source index
                                                    // and copy index 0, and its return value replaces
                                                    // DB.support.
                                                    DB.support.aeriens[0] = new Aerien(SQLiteHelper.getRandomId(), 1, "", aerien.Angle, aerien.Angle, DB.User);
                                                    DB.support = RecuperationAerienLight.linkTwoAeriens(support, indexRecup, DB.support, 0);
                                                    // With the box ticked the array grows to two: the
                                                    // aerien at slot 0 stays and a second one numbered 2
                                                    // is added, then duplicateAerien copies from slot 0
                                                    // to slot 1 of the same support.
                                                    if( duplicateRecup.isChecked() ) {
                                                        Aerien[] aeriens = DB.support.aeriens;
                                                        DB.support.aeriens = new Aerien[2];
                                                        DB.support.aeriens[0] = aeriens[0];
                                                        DB.support.aeriens[1] = new Aerien(SQLiteHelper.getRandomId(), 2, "", aerien.Angle, aerien.Angle, DB.User);
                                                        RecuperationAerienLight.duplicateAerien(DB.support, 0, DB.support, 1);
                                                    }
                                                }
                                                break;
                                        }
                                        (new SupportFormActivity(Controller)).uploadSync(new OnCompleteSyncSupport() {
                                            public void onSuccess() {
                                                DB.support = null;
                                                onButtonClick();
                                            }
                                            public void onError() {
                                            }
                                        });
                                    }
                                } catch( JSONException e ) {
                                    ControllerActivity.createLogFile("SupportSearchMapActivity", e);
                                    e.printStackTrace();
                                }
                            }
                        }));
                    } catch( JSONException e ) {
                        ControllerActivity.createLogFile("SupportSearchMapActivity", e);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void enableMyLocation()
    {
        // Turns on the my-location layer only when fine location is granted and the map exists; it
        // is called from onMapReady and again after a permission answer, so whichever happens last
        // enables it.
        if( ContextCompat.checkSelfPermission(Controller, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
            if( gMaps != null ) {
                gMaps.setMyLocationEnabled(true);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult)
    {
        // The request code and results are not read; the permission is checked again directly.
        enableMyLocation();
    }

    public void ChangeHistoryParam()
    {
        // Writes the screen state into a new Controller.Request.Params. Slots 0 to 4 are the
        // search filters; once the map exists, 5 to 8 hold camera latitude, longitude, zoom and
        // layer, 9 and 10 the overlay flags, and 11 onward one flag per city, the layout
        // onMapReady reads back.
        Database DB = Database.getInstance();
        int l = 5;
        // With 3 cities the array has 5 + 6 + 3 = 14 entries; before the map is ready it has 5, so
        // a later restore uses the default camera and overlays.
        if( gMaps != null ) l += 6 + DB.projet.villes.length;
        Controller.Request.Params = new String[l];
        Controller.Request.Params[0] = String.valueOf(VilleSpinner.getSelectedItemPosition());
        Controller.Request.Params[1] = NumeroEditText.getText().toString();
        Controller.Request.Params[2] = String.valueOf(TypeSpinner.getSelectedItemPosition());
        Controller.Request.Params[3] = VoieEditText.getText().toString();
        Controller.Request.Params[4] = String.valueOf(ACreerSpinner.getSelectedItemPosition());
        if( l > 5 ) {
            CameraPosition position = gMaps.getCameraPosition();
            Controller.Request.Params[5] = String.valueOf(position.target.latitude);
            Controller.Request.Params[6] = String.valueOf(position.target.longitude);
            Controller.Request.Params[7] = String.valueOf(position.zoom);
            Controller.Request.Params[8] = String.valueOf(spinnerLayerMap.getSelectedLayer());
            Controller.Request.Params[9] = supportSearchMapGeoJson.isLineChecked() ? "1" : "0";
            Controller.Request.Params[10] = supportSearchMapGeoJson.isPolygonChecked() ? "1" : "0";
            int i = 10;
            for( Ville ville : DB.projet.getVilles() ) {
                Controller.Request.Params[++i] = supportSearchMapLandRegistration.isCityChecked(ville.id) ? "1" : "0";
            }
        }
        // The last history entry gets the same array object as the request, so later writes
        // through either one show in both.
        Controller.History[Controller.History.length-1].Params = Controller.Request.Params;
    }

    /**
     * Collects up to two supports in click order: the first call fills chambreA, the second
     * chambreB, and any further call is ignored. There is no reset, so a new form needs a new
     * instance.
     */
    private static class NewCritForm
    {
        private SupportLight chambreA;
        private SupportLight chambreB;

        public void setChambre(SupportLight supportLight)
        {
            if( chambreA == null ) chambreA = supportLight;
            else if( chambreB == null ) chambreB = supportLight;
        }

        public SupportLight getChambreA()
        {
            return chambreA;
        }

        public SupportLight getChambreB()
        {
            return chambreB;
        }
    }
}
