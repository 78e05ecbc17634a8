/*
 * A dialog fragment in which the user picks a position by panning a Google map; on submit, the map
 * centre is passed to SupportFormActivity.changeGPSCoord. init must be called before the map is
 * ready, because onMapReady uses Support for marker icons and for saving. onCreateView builds the
 * layout, onStart adds the map fragment once, and onMapReady places the camera, draws the
 * project's other supports as markers, connects the map-type spinner and replaces the submit
 * action. The chosen point lives in an array that the camera-idle listener keeps updated.
 */
package lib.localisation;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import valraro.netcom.software.R;
import valraro.netcom.software.activities.supports.form.SupportFormActivity;

import lib.database.Database;
import lib.database.SupportLight;
import lib.form.NewButton;
import lib.form.NewLinearLayout;
import lib.form.NewTextView;

import utils.Function;

public class GMapsPosition extends DialogFragment implements OnMapReadyCallback {
    public SupportFormActivity Support;
    private String Title;
    private NewLinearLayout MapsLayout;
    private NewButton SubmitPosition;
    private SpinnerLayerMap SpinnerMapsType;

    public GMapsPosition() {}

    /**
     * Returns this so that init and setTitle can be chained before the dialog is shown.
     */
    public GMapsPosition init(SupportFormActivity Support) {
        this.Support = Support;
        return this;
    }

    public GMapsPosition setTitle(String title) {
        this.Title = title;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        // The window title is removed because the inflated layout supplies its own title view.
        Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return dialog;
    }

    @Override
    public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        NewLinearLayout dialogLayout = (NewLinearLayout)inflater.inflate(R.layout.dialog_layout, container);
        ((NewTextView)dialogLayout.findViewById(R.id.dialog_title)).setText(Title);

        NewLinearLayout dialogContent = dialogLayout.findViewById(R.id.dialog_content);
        // With a non-null root, inflate attaches the layout to dialogContent and returns
        // dialogContent itself, so the lookups below search that container.
        NewLinearLayout pictureLayout = (NewLinearLayout) inflater.inflate(R.layout.gps_googlemaps_localisation, dialogContent);

        SubmitPosition = pictureLayout.findViewById(R.id.gpsloc_gmaps_button);
        SubmitPosition.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // This listener only closes the dialog. onMapReady replaces it with one that also
                // saves the position, so a tap before the map loads saves nothing.
                getDialog().dismiss();
            }
        });

        MapsLayout = pictureLayout.findViewById(R.id.gpsloc_gmaps);
        SpinnerMapsType = pictureLayout.findViewById(R.id.gpsloc_gmaps_type);

        return dialogLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check keeps a second map fragment from being added when onStart runs again, for
        // example after the dialog returns to the foreground.
        if (getChildFragmentManager().findFragmentById(MapsLayout.getId()) == null) {
            SupportMapFragment Maps = SupportMapFragment.newInstance();
            Maps.getMapAsync(this);
            getChildFragmentManager().beginTransaction().add(MapsLayout.getId(), Maps).commit();
        }
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        if (map == null) {
            return;
        }

        // Récupération des données du projet
        Database db = Database.getInstance();

        // Coordonnées du centre de la caméra
        final double[] cameraTarget = {0, 0};
        double settedLat = 0;
        double settedLng = 0;
        // Stored coordinates are used only when both are nonzero, so a support lying exactly on
        // latitude or longitude 0 counts as unset.
        if (db.support.lat != 0 && db.support.lng != 0) {
            settedLat = db.support.lat;
            settedLng = db.support.lng;
        }

        // Préglages de la Map
        map.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);

        // Permission
        int Permission = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION);
        double Latitude = settedLat;
        double Longitude = settedLng;
        float ZoomLVL = 18;
        // Without the permission, the camera stays on the stored coordinates (or 0,0) at zoom 18,
        // and none of the fallbacks below run.
        if (Permission == PackageManager.PERMISSION_GRANTED) {
            // Best Location
            map.setMyLocationEnabled(true);

            LocationManager LocationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
            // The last known device location is consulted only when the support has no stored
            // latitude. It can be null, in which case the position stays at 0,0 and the fallbacks
            // below apply.
            if (LocationManager != null && settedLat == 0) {
                String LocProvider = LocationManager.getBestProvider(new Criteria(), false);
                Location myLocation = LocationManager.getLastKnownLocation(LocProvider);
                if (myLocation != null) {
                    Latitude = myLocation.getLatitude();
                    Longitude = myLocation.getLongitude();
                }
            }

            // When the position is still at latitude 0, there are two fallbacks. A project without
            // supports gets fixed coordinates at the wider zoom 9. Otherwise the camera goes to
            // the centre of the box enclosing every project support, including the current one and
            // any still at 0,0. Example: supports at latitudes 45 and 47 and longitudes 2 and 4
            // give the centre 46, 3, at zoom 18.
            if (Latitude == 0.000000 && db.projet.getSupports().length <= 0) {
                Latitude = 46.265102;
                Longitude = 2.864668;
                ZoomLVL = 9;
            } else if (Latitude == 0.000000) {
                SupportLight[] Supports = db.projet.getSupports();
                // The starting bounds lie outside any valid latitude or longitude, so the first
                // support replaces all four values.
                double nMinLat = 9999, nMinLng = 9999, nMaxLat = -9999, nMaxLng = -9999;
                for (SupportLight support : Supports) {
                    if (support.lat < nMinLat) {
                        nMinLat = support.lat;
                    }

                    if (support.lat > nMaxLat) {
                        nMaxLat = support.lat;
                    }

                    if (support.lng < nMinLng) {
                        nMinLng = support.lng;
                    }

                    if (support.lng > nMaxLng) {
                        nMaxLng = support.lng;
                    }
                }
                Longitude = (nMaxLng + nMinLng) / 2;
                Latitude = (nMaxLat + nMinLat) / 2;
            }
        }

        // Positionnement de la caméra
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Latitude, Longitude), ZoomLVL));

        // Listener de déplacement de la caméra
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                LatLng Coord = map.getCameraPosition().target;
                cameraTarget[0] = Coord.latitude;
                cameraTarget[1] = Coord.longitude;
            }
        });

        // Ajout des Supports Déjà Positionnés
        for (SupportLight other: db.projet.getSupports()) {
            // The support being edited is skipped. Type ids 1 to 4 get specific icons, and any
            // other id falls back to the default icon.
            if (other.id != db.support.id) {
                int icon_type;
                switch(other.supportType.id) {
                    case 1: {
                        icon_type = R.drawable.icon_maps_chambre;
                        break;
                    }
                    case 2: {
                        icon_type = R.drawable.icon_maps_poteau;
                        break;
                    }
                    case 3: {
                        icon_type = R.drawable.icon_maps_poteau_enedis;
                        break;
                    }
                    case 4: {
                        icon_type = R.drawable.icon_maps_facade_enedis;
                        break;
                    }
                    default: {
                        icon_type = R.drawable.icon_maps_bal;
                        break;
                    }
                }

                // Support.Controller serves as the context for the icon bitmap, which is one
                // reason init must run before the map is ready.
                map
                    .addMarker(
                        new MarkerOptions()
                            .icon(
                                BitmapDescriptorFactory.fromBitmap(
                                    Function.getBitmapFromVectorRessource(Support.Controller, icon_type)
                                )
                            )
                            .position(
                                new LatLng(other.lat, other.lng)
                            )
                            .title(other.getNom())
                    );
            }
        }

        // Définition de l'interface de contrôle des Maps
        SpinnerMapsType.setMap(map);

        // Replaces the dismiss-only listener. The values saved are the camera target at the last
        // idle event, and they stay 0,0 until the first idle callback.
        SubmitPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Support.changeGPSCoord(cameraTarget[0], cameraTarget[1]);
                getDialog().dismiss();
            }
        });
    }
}
