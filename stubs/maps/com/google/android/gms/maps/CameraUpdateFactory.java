// Stand-in for the Google Maps SDK class of this name, written for this project: the real SDK
// needs Google Play services on the device, which the Robolectric host lacks.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Builds CameraUpdate objects.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    /** Centres the camera on latLng at the given zoom level. */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
