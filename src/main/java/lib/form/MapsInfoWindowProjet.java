/*
 * The map calls getInfoWindow first, and because it returns null, it then calls getInfoContents.
 * That method parses the marker title into a type and an index. It reads the name and address from
 * the activity's supports array or from the open project's crits. An unknown type returns null,
 * which leaves the map's default contents.
 */
package lib.form;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import valraro.netcom.software.activities.supports.search.map.SupportSearchMapActivity;

import lib.database.CritLight;
import lib.database.Database;
import lib.database.SupportLight;

/**
 * Info window of the support search map. Marker titles are "type-index" (see
 * SupportSearchMapActivity); the window shows the support or CRIT they point to, name and address.
 */
public class MapsInfoWindowProjet implements GoogleMap.InfoWindowAdapter {
    private SupportSearchMapActivity Activity;

    public MapsInfoWindowProjet(SupportSearchMapActivity activity) {
        this.Activity = activity;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // The map's default frame is kept; only the contents change.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // For example, a title "2-5" gives type 2 and index 5. A title without a dash, or with
        // non-numeric parts, throws here.
        String title[] = marker.getTitle().split("-");
        int type = Integer.parseInt(title[0]);
        int i = Integer.parseInt(title[1]);

        String nom;
        String adresse;
        switch (type) {
            case SupportSearchMapActivity.SUPPORT_MARKER:
                SupportLight support = Activity.supports[i];
                nom = support.toString();
                adresse = support.getAdresse();
                break;
            case SupportSearchMapActivity.CRIT_MARKER:
                // This index points into Database's projet.crits, so CRIT markers rely on a
                // project being open.
                CritLight crit = Database.getInstance().projet.crits[i];
                nom = crit.toString();
                adresse = crit.getAdresse();
                break;
            default:
                return null;
        }

        // The views are built with the activity's Controller.
        NewLinearLayout layout = new NewLinearLayout(Activity.Controller);
        layout.setOrientation(LinearLayout.VERTICAL);
        NewTextView nomView = new NewTextView(Activity.Controller);
        nomView.setTypeface(Typeface.DEFAULT_BOLD);
        nomView.setText(nom);
        layout.addView(nomView);
        NewTextView adresseView = new NewTextView(Activity.Controller);
        adresseView.setText(adresse);
        layout.addView(adresseView);
        return layout;
    }
}
