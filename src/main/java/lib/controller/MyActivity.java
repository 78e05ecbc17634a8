package lib.controller;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.GoogleMap;

import valraro.netcom.software.ControllerActivity;

/**
 * Base of every page. ControllerActivity builds the page by reflection and forwards its callbacks
 * here; a page overrides those it needs.
 */
public class MyActivity {

    public ControllerActivity Controller;

    public MyActivity(ControllerActivity Controller) {
        this.Controller = Controller;
    }

    public void onCreate() {
    }

    /// Touche retour : la page précédente de l'historique
    public boolean onKeyDownBack(KeyEvent event) {
        return Controller.historyBack();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /// Sans menu par défaut
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onMapReady(GoogleMap map) {
    }
}
