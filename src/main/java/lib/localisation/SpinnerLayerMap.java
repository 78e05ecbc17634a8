/*
 * A spinner that switches a GoogleMap between the normal map and the hybrid satellite view. Every
 * constructor calls Construct, which loads two labelled options and a selection listener that maps
 * position 0 to MAP_TYPE_NORMAL and position 1 to MAP_TYPE_HYBRID. Selections made before setMap
 * change nothing and are not replayed later. getSelectedLayer and setSelectedLayer expose the
 * spinner position as the layer index.
 */
package lib.localisation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.google.android.gms.maps.GoogleMap;

import valraro.netcom.software.R;

import lib.form.NewSpinner;

public class SpinnerLayerMap extends NewSpinner {
    private GoogleMap Maps;
    private Context Context;

    public SpinnerLayerMap(Context context) {
        super(context);
        Context = context;
        Construct();
    }

    public SpinnerLayerMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        Context = context;
        Construct();
    }

    public SpinnerLayerMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Context = context;
        Construct();
    }

    private void Construct() {
        // The order of these labels sets the positions tested in the listener's switch, so any new
        // option needs a matching case there.
        this.setAdapter(
            new ArrayAdapter(
                Context,
                R.layout.form_spinner_option,
                R.id.form_spinner_option_text,
                new String[] {
                    "Carte",
                    "Vue Satellite",
                }
            )
        );
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View Sender, int Position,long ID) {
                // Until setMap supplies a map, selections are ignored.
                if (Maps == null) {
                    return;
                }

                switch (Position) {
                    case 0: {
                        Maps.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
                        break;
                    }
                    case 1: {
                        Maps.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_HYBRID);
                        break;
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    public SpinnerLayerMap setMap(GoogleMap Maps) {
        this.Maps = Maps;
        return this;
    }

    public int getSelectedLayer() {
        return getSelectedItemPosition();
    }

    /**
     * The index follows the adapter order: 0 is the normal map and 1 the satellite view.
     */
    public SpinnerLayerMap setSelectedLayer(int selectedLayer) {
        setSelection(selectedLayer);
        return this;
    }
}
