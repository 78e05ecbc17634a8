// Stand-in for the Google Maps SDK class of this name, written for this project: the real SDK
// needs Google Play services on the device, which the Robolectric host lacks.
package com.google.android.gms.maps;

/**
 * Receives the map of a SupportMapFragment once it is ready.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
