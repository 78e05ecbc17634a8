/*
 * Runs a single GPS fix request with a progress dialog that shows the satellite count. GPSManager
 * registers each instance both as a GNSS status callback and as a location listener. Each status
 * update refreshes the count in the dialog. The first location is passed to
 * GPSManager.UpdateLocation, which unregisters this instance, and then the dialog closes. A
 * disabled provider closes the dialog and opens the system location settings; re-enabling it shows
 * a new dialog.
 */
package lib.localisation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.provider.Settings;

public class GPS extends GnssStatus.Callback implements LocationListener {
    private ProgressDialog Dialog;
    private GPSManager GPSManager;
    private GnssStatus Status;

    public GPS(GPSManager GPSManager) {
        this.GPSManager = GPSManager;
        // The dialog is created before any status has arrived, so it starts at "0". It is
        // indeterminate and cannot be cancelled.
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
        GPSManager.UpdateLocation(this, newPosition);
        Dialog.dismiss();
    }

    @Override
    public void onProviderDisabled(String provider) {
        Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        Dialog.dismiss();
        GPSManager.Controller.startActivity(i);
    }

    @Override
    public void onProviderEnabled(String provider) {
        // The old dialog reference is replaced. The listener is still registered, so the next fix
        // dismisses this new dialog.
        Dialog = ProgressDialog.show(
                GPSManager.Controller,
                "Actualisation des Coordonnées GPS en Cours...",
                countSatellites() + " Satellite(s) Trouvé(s)",
                true,
                false
        );
    }

    public void onStatusChanged(String LocProvider, int status, Bundle extras) {}

    @Override
    public void onSatelliteStatusChanged(GnssStatus status) {
        Status = status;
        Dialog.setMessage(countSatellites() + " Satellite(s) Trouvé(s)");
    }

    /**
     * Returns the number of satellites in the latest GNSS status. Gives "0" before any status.
     */
    private String countSatellites() {
        if (Status == null) {
            return "0";
        }
        return String.valueOf(Status.getSatelliteCount());
    }
}
