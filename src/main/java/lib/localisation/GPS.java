package lib.localisation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Waits for one GPS fix behind a non-cancellable progress dialog that shows the current satellite
 * count.
 */
public class GPS implements LocationListener, GpsStatus.Listener {
    private ProgressDialog Dialog;
    private GPSManager GPSManager;

    public GPS(GPSManager GPSManager) {
        this.GPSManager = GPSManager;
        Dialog = ProgressDialog.show(
                this.GPSManager.Controller,
                "Actualisation des Coordonnées GPS en Cours...",
                countSatellites() + " Satellite(s) Trouvé(s)",
                true,
                false
        );
    }

    @Override
    public void onLocationChanged(Location newPosition) {
        // The manager stores the position and unregisters this listener, so only the first fix is
        // applied.
        GPSManager.UpdateLocation(this, newPosition);
        Dialog.dismiss();
    }

    @Override
    public void onProviderDisabled(String provider) {
        // When GPS is turned off, the dialog closes and the location settings screen opens.
        Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        Dialog.dismiss();
        GPSManager.Controller.startActivity(i);
    }

    @Override
    public void onProviderEnabled(String provider) {
        // A new dialog is shown when the provider comes back, and the reference is replaced.
        Dialog = ProgressDialog.show(
                GPSManager.Controller,
                "Actualisation des Coordonnées GPS en Cours...",
                countSatellites() + " Satellite(s) Trouvé(s)",
                true,
                false
        );
    }

    public void onStatusChanged(String LocProvider, int status, Bundle extras) {}

    public void onGpsStatusChanged(int event) {
        // Only satellite status events refresh the count.
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS )
            Dialog.setMessage(countSatellites() + " Satellite(s) Trouvé(s)");
    }

    /**
     * Returns the number of satellites in the latest GPS status. Gives "0" when the manager,
     * location service or status is unavailable.
     */
    private String countSatellites() {
        if (GPSManager == null || GPSManager.LocManager == null) {
            return "0";
        }

        GpsStatus status = GPSManager.LocManager.getGpsStatus(null);
        if (status == null) {
            return "0";
        }

        Iterable <GpsSatellite> satellitesObject = status.getSatellites();
        int cpt = 0;
        for (GpsSatellite satellitesGPS : satellitesObject) {
            cpt++;
        }
        return String.valueOf(cpt);
    }
}
