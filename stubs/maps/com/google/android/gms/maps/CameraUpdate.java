// Stand-in for the Google Maps SDK class of this name, written for this project: the real SDK
// needs Google Play services on the device, which the Robolectric host lacks.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move to apply with GoogleMap.moveCamera: a target and a zoom level.
 */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
