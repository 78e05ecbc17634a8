/*
 * Loads a GeoJSON document through RemoteJsonCacheAsync and draws it as a styled layer on a
 * GoogleMap. The constructor shows a blocking dialog and starts the load. On success the callback
 * builds the layer, styles every feature from its own properties, adds it to the map and notifies
 * the caller; the dialog is closed in either case. Until a layer exists, isValid is false and
 * addToMap and removeFromMap do nothing.
 */
package lib.googlemap.remotegeojson;

import android.app.ProgressDialog;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.data.geojson.GeoJsonFeature;
import com.google.maps.android.data.geojson.GeoJsonLayer;
import com.google.maps.android.data.geojson.GeoJsonLineStringStyle;
import com.google.maps.android.data.geojson.GeoJsonPolygonStyle;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import lib.form.NewTextView;
import lib.geojson.RemoteJsonCacheAsync;
import lib.geojson.RemoteJsonCacheOnLoad;

import org.json.JSONObject;

public class GoogleMapRemoteGeoJsonLayer {
    private String URL;
    private GeoJsonLayer layer;

    /**
     * Shows a dialog and starts an AsyncTask, so it has to be called on the UI thread.
     */
    public GoogleMapRemoteGeoJsonLayer(final GoogleMap map, String url, final GoogleMapRemoteGeoJsonLayerOnLoad layerOnLoad) {
        this.URL = url;

        //PreChargement des layers
        ControllerActivity controller = ControllerActivity.getInstance();
        NewTextView dialogTitle = (NewTextView) controller.getLayoutInflater().inflate(R.layout.dialog_title_bar,  null);
        dialogTitle.setText("Traçage des vecteurs en cours...");

        final ProgressDialog dialog = new ProgressDialog(controller, android.R.style.Theme_DeviceDefault_Light_Dialog);
        dialog.setCustomTitle(dialogTitle);
        dialog.setMessage("Veuillez patienter...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();

        final GoogleMapRemoteGeoJsonLayer layerOwner = this;
        RemoteJsonCacheAsync remote = new RemoteJsonCacheAsync(new RemoteJsonCacheOnLoad() {
            @Override
            public void onLoad(JSONObject json) {
                // On a null result the layer stays null and layerOnLoad is not called; only the
                // dialog is closed.
                if (json != null) {
                    layer = new GeoJsonLayer(map, json);
                    addToMap();
                    layerOnLoad.onLoad(layerOwner);
                }
                dialog.dismiss();
            }
        });
        remote.execute(url);
    }

    public boolean isValid() {
        return layer != null;
    }

    public String getURL() {
        return URL;
    }

    /**
     * Builds an ARGB colour string from an opacity property and a colour property. Example:
     * fillOpacity "0.5" gives round(127.5) = 128, hex "80"; fillColor "#ff0000" loses its first
     * character, giving "#80ff0000". An opacity of 0.03 gives 8, hex "8", which is padded to "08".
     * Each default is used when its property is absent. A non-numeric opacity makes
     * Float.parseFloat throw, and a malformed result makes Color.parseColor throw.
     */
    private int featureColor(GeoJsonFeature feature, String name, String alphaName, String defaultColor, String defaultAlpha) {
        String alphaHex = defaultAlpha;
        if (feature.hasProperty(alphaName)) {
            Float alphaFloat = Float.parseFloat(feature.getProperty(alphaName));
            int alphaInt = Math.round(255 * alphaFloat);
            alphaHex = Integer.toString(alphaInt, 16);
            if (alphaHex.length() < 2) {
                alphaHex = "0" + alphaHex;
            }
        }

        String colorHex = defaultColor;
        if (feature.hasProperty(name)) {
            colorHex = feature.getProperty(name).substring(1);
        }
        return Color.parseColor("#" + alphaHex + colorHex);
    }

    public GoogleMapRemoteGeoJsonLayer addToMap() {
        if (layer != null) {
            for (GeoJsonFeature feature : layer.getFeatures()) {
                GeoJsonPolygonStyle polygonStyle = new GeoJsonPolygonStyle();
                GeoJsonLineStringStyle lineStyle = new GeoJsonLineStringStyle();

                // Fills default to black with alpha 55 hex, which is partly transparent; strokes
                // default to opaque black.
                int fillColor = featureColor(feature, "fillColor", "fillOpacity", "000000", "55");
                int strokeColor = featureColor(feature, "strokeColor", "strokeOpacity", "000000", "FF");
                polygonStyle.setFillColor(fillColor);
                polygonStyle.setStrokeColor(strokeColor);
                lineStyle.setColor(strokeColor);

                if (feature.hasProperty("strokeWeight")) {
                    // The width is doubled, so a strokeWeight of "2" draws a 4-pixel line on both
                    // polygons and lines.
                    Float width = Float.parseFloat(feature.getProperty("strokeWeight")) * 2;
                    polygonStyle.setStrokeWidth(width);
                    lineStyle.setWidth(width);
                }

                feature.setPolygonStyle(polygonStyle);
                feature.setLineStringStyle(lineStyle);
            }
            // Styles are set on every feature before the layer is added, so they apply from the
            // first draw.
            layer.addLayerToMap();
        }
        return this;
    }

    public GoogleMapRemoteGeoJsonLayer removeFromMap() {
        if (layer != null) {
            layer.removeLayerFromMap();
        }
        return this;
    }
}
