/*
 * Callback type that receives the map marker the user selected.
 */
package valraro.netcom.software.activities.supports.lib;

import com.google.android.gms.maps.model.Marker;

public abstract class OnMapSelectedMarker {

	public abstract void onSelected(Marker marker);
}
