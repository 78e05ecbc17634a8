package lib.form;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import valraro.netcom.software.activities.supports.search.map.SupportSearchMapActivity;

/**
 * Marker taps on the support search map: the tapped marker becomes the selection.
 */
public class MapsMarkerClickListener implements GoogleMap.OnMarkerClickListener {
    private SupportSearchMapActivity Activity;

    public MapsMarkerClickListener(SupportSearchMapActivity activity) {
        this.Activity = activity;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Activity.setMapMarkerSelected(marker);
        // false keeps the map's default: the info window opens and the camera centres on it.
        return false;
    }
}
