/*
 * Connects a support form to the system LocationManager. Each button click registers a new GPS
 * instance for satellite status and GPS fixes at 1000 ms with no minimum distance. UpdateLocation
 * writes the fix into the form and then unregisters that instance, so each click yields one fix.
 */
package lib.localisation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.activities.supports.form.SupportFormActivity;

public class GPSManager {
    public SupportFormActivity Support;
    public ControllerActivity Controller;
    public LocationManager LocManager;

    public GPSManager(SupportFormActivity Support) {
        this.Support = Support;
        Controller = Support.Controller;
        LocManager = (LocationManager) Controller.getSystemService(Context.LOCATION_SERVICE);
    }

    public void onGPSButtonClick() {
        // Every click makes a separate instance with its own dialog, and each one stays registered
        // until it receives a fix.
        GPS gps = new GPS(this);
        LocManager.registerGnssStatusCallback(gps);
        // Without the location permission, LocationManager throws SecurityException here.
        LocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0.0f, gps);
    }

    public void UpdateLocation(GPS Sender, Location newLocation) {
        Support.changeGPSCoord(newLocation.getLatitude(), newLocation.getLongitude());
        LocManager.removeUpdates(Sender);
        LocManager.unregisterGnssStatusCallback(Sender);
    }
}
