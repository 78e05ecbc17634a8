/*
 * Runs a single Android activity that shows one page object at a time and passes to it the key,
 * menu, activity-result, permission and map callbacks. loadPage builds the page by reflection from
 * Request.Classe, with the class name "valraro.netcom.software.activities." + Classe + "Activity",
 * and records each Parameter in the History array. historyBack and HistoryBackToSearch remove
 * entries from that array and reload an earlier one. The static instanceActivity, set in onCreate,
 * backs getInstance, getContext, getStaticString, getStorageDirectory and createLogFile, so these
 * only work once onCreate has run. The class also builds the message dialogs and the exit
 * confirmation.
 */
package valraro.netcom.software;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import lib.controller.MyActivity;
import lib.controller.Parameter;
import lib.database.Database;
import lib.form.ListingView;
import lib.form.NewTextView;

import org.json.JSONObject;

import utils.Function;
import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

public class ControllerActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Pages in the order they were loaded, with the current page as the last entry. The array is
     * replaced by a copy whenever it grows (loadPage) or shrinks (dropHistory). Every stored entry
     * has History set to true.
     */
    public Parameter[] History;
    /**
     * The Parameter most recently passed to loadPage.
     */
    public Parameter Request;

    /**
     * Request codes for ActivityCompat.requestPermissions. Only one permission is asked per
     * request, so the code in the answer tells which one it was.
     */
    public static final int CODE_PERMISSION_NETWORK_STATE = 1;
    public static final int CODE_PERMISSION_INTERNET = 2;
    public static final int CODE_PERMISSION_CAMERA = 3;
    public static final int CODE_PERMISSION_EXTERNAL_WRITE = 4;
    public static final int CODE_PERMISSION_LOCATION = 5;

    public long TimeSession;

    /**
     * Page currently loaded. It stays null until the first successful loadPage, and it keeps its
     * previous value when reflection fails.
     */
    private MyActivity InstActivity;
    /**
     * Filled from getPackageName() in onCreate so code without a Context can read it.
     */
    public static String PackageName;

    /**
     * Sets up the static instance, locks landscape and computes scale factors against a 1280 dp
     * reference width. For example, 1080 px wide at density 3.0 gives 360 dp, so CoeffSize =
     * 360/1280 = 0.28125 and FinalDensity = 3.0 × 0.28125 = 0.84375. It then starts the permission
     * chain and loads the login page with an empty history.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ControllerActivity.PackageName = getPackageName();
        // Set before any page is created, because pages and createLogFile reach the controller
        // through getInstance().
        instanceActivity = this;

        // On ne veut pas d'orientation portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // On récupère la taille de l'écran
        DisplayMetrics metrics = getResources().getDisplayMetrics();


        // Le Pixel Density du téléphone
        Function.Density = metrics.density;
        // Le coeff par rapport à la largeur sans adaptation
        Function.CoeffSize = (metrics.widthPixels/metrics.density)/1280f ;
        // Le coeff PD = PixelDensity * Coeff
        Function.FinalDensity = Function.Density * Function.CoeffSize ;

        // On contrôle que nous avons les permissions nécéssaires
        ControllerActivity.checkPermission(this);

        // On initialise l'historique
        History = new Parameter[]{};

        // On charge la page de login
        loadPage(new Parameter("Login", "default", new String[]{}, "Connectez-Vous",true));
    }


    // On vérifie que les permissions sont autorisées
    public static void checkPermission(ControllerActivity controllerActivity) {

        // Checks the permissions in a fixed order and requests only the first one missing.
        // Requests are asynchronous, so onCreate goes on to load the login page before any answer
        // comes. The next missing permission is asked when onRequestPermissionsResult calls this
        // method again after a grant.
        if (ContextCompat.checkSelfPermission(controllerActivity, Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(controllerActivity,
                    new String[]{Manifest.permission.ACCESS_NETWORK_STATE},
                    CODE_PERMISSION_NETWORK_STATE);
        else if (ContextCompat.checkSelfPermission(controllerActivity, Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(controllerActivity,
                    new String[]{Manifest.permission.INTERNET},
                    CODE_PERMISSION_INTERNET);
        else if (ContextCompat.checkSelfPermission(controllerActivity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(controllerActivity,
                    new String[]{Manifest.permission.CAMERA},
                    CODE_PERMISSION_CAMERA);
        else if (ContextCompat.checkSelfPermission(controllerActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(controllerActivity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CODE_PERMISSION_EXTERNAL_WRITE);
        else if (ContextCompat.checkSelfPermission(controllerActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(controllerActivity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    CODE_PERMISSION_LOCATION);

    }

    // Pour gerer les notifications des demandes d'autorisation
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Only the first result is read, since each request carries one permission. An empty
        // array, which Android sends when the interaction is cancelled, skips the chain but is
        // still forwarded to the page below.
        if (grantResults.length > 0)
        switch (grantResults[0]) {

            // Granted: move on to the next missing permission in the chain.
            case PackageManager.PERMISSION_GRANTED:
                // Relance la fonction qui contrôle le nombre de permission
                checkPermission(this);
                break;

            // Any refusal finishes the activity.
            default:
                // Si problème de permission, on referme l'application
                finish();
                // Relance la fonction qui contrôle le nombre de permission
                checkPermission(this);
                break;
        }

        // The page hears every permission answer, whatever the outcome, but only if a page has
        // been loaded.
        if (InstActivity != null)
            InstActivity.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Resolves a string resource without a Context. It depends on instanceActivity having been set
     * in onCreate.
     */
    public static String getStaticString(int id) {
        return getInstance().getString(id);
    }

    /// Retourne l'instance du controller
    public static ControllerActivity getInstance() {
        return instanceActivity;
    }
    /**
     * Last ControllerActivity created; it stays null until onCreate runs.
     */
    private static ControllerActivity instanceActivity;

    public static Context getContext() {
        return ControllerActivity.getInstance();
    }

    // Retourne le chemin vers la carte SD du téléphone
    public static String getStorageDirectory() {
        // getExternalFilesDirs returns one entry per storage volume, and an entry is null when its
        // volume is not available. The last entry is used; with two volumes that is index 1. The
        // result always ends with "/".
        File[] dirs = ContextCompat.getExternalFilesDirs(ControllerActivity.getContext(), null);
        if (dirs.length > 0 && dirs[dirs.length - 1] != null) {
            return dirs[dirs.length - 1].getAbsolutePath() + "/";
        } else {
            // Fallback when the last entry is null or the array is empty: the public external
            // storage root plus "valraro/".
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/valraro/";
        }
    }

    /// Supprime le focus de la page
    public void clearFocus() {
        // getCurrentFocus() returns null when no view has focus, hence the check.
        View v = getCurrentFocus();
        if ( v != null ) v.clearFocus();
    }

    /**
     * Fonctions pour charger une page
     */

    public void loadPage(Parameter Request) {

        // On retire le focus éventuellement utilisé pour ne pas avoir de problème de clavier
        clearFocus();

        // On récupère la saisie
        this.Request = Request;

        // On enregistre la demande dans l'historique si besoin
        if (this.Request.History) {

            // Append path. A history of 2 entries becomes an array of 3, with the new request
            // stored at index 2.
            Parameter[] newHistory = new Parameter[this.History.length + 1];

            for (int i = 0; i < this.History.length; i++) {
                newHistory[i] = this.History[i];
            }

            newHistory[this.History.length] = this.Request;

            this.History = newHistory;

        } else {

            // Without History the new request takes the place of the current entry rather than
            // stacking on it. It is then flagged true so that back navigation treats it like any
            // other entry. The History array must hold at least one entry here, which is why
            // onCreate's first load passes true. The flag is set on the caller's own Parameter
            // object.
            this.History[this.History.length - 1] = this.Request;
            this.History[this.History.length - 1].History = true;
        }
        // On nomme la fenetre
        setTitle(getString(R.string.app_name) + " > " + Request.Name);

        Class<?>[] params = new Class<?>[]{ControllerActivity.class};
        Object[] info = new Object[]{this};

        try {
            // For example, Classe "Login" resolves to
            // valraro.netcom.software.activities.LoginActivity. The class needs a constructor
            // taking exactly one ControllerActivity and must be a MyActivity.
            Class classe = Class.forName("valraro.netcom.software.activities." + Request.Classe + "Activity");
            Constructor constructor = classe.getDeclaredConstructor(params);
            InstActivity = (MyActivity) constructor.newInstance(info);
            InstActivity.onCreate();
        } catch (IllegalArgumentException e) {
            createLogFile("ControllerActivity", e);
            e.printStackTrace();
        } catch (InstantiationException e) {
            createLogFile("ControllerActivity", e);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            createLogFile("ControllerActivity", e);
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            createLogFile("ControllerActivity", e);
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            createLogFile("ControllerActivity", e);
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            createLogFile("ControllerActivity", e);
            e.printStackTrace();
        }

        // On relance le menu
        invalidateOptionsMenu();
    }

    /**
     * Copies every entry except the one at index into an array one shorter. For example, [A,B,C]
     * with index 1 gives [A,C]. With an index past the end, the newIndex guard keeps the first
     * length-1 entries, so [A,B,C] with index 5 gives [A,B].
     */
    public void dropHistory(Integer index) {

        // On supprime l'historique
        Parameter[] newHistory = new Parameter[this.History.length - 1];

        int newIndex = 0;
        for (int i = 0; i < this.History.length; i++) {
            if ( i != index && newIndex < newHistory.length ) {
                newHistory[newIndex] = this.History[i];
                newIndex += 1;
            }
        }
        this.History = newHistory;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The page decides whether Back is consumed; the value it returns goes back to Android.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return InstActivity.onKeyDownBack(event);
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * With one entry left, Back asks to quit. Otherwise both the current and the previous entries
     * are dropped, because loadPage appends the previous one again. Example: [A,B,C] loses C to
     * give [A,B], then B is read, then B is dropped to give [A], then loadPage(B) gives [A,B]. The
     * method returns false in every case.
     */
    public boolean historyBack() {

        // Si nous avons qu'un lien d'historique
        if (this.History.length == 1)
            // Lien vers l'accueil
            exit();
        else {

            // On supprime la page d'historique en cours
            dropHistory(this.History.length - 1);

            // On charge la page précédente
            Parameter param = this.History[this.History.length - 1];
            dropHistory(this.History.length - 1);

            loadPage(param);
        }

        return false;
    }

    /**
     * Walks from the newest entry down to index 1, so index 0 is never examined or removed. Each
     * non-matching entry is dropped. On a match, that entry is dropped and reloaded, which appends
     * it again, and i = 0 ends the loop. String.matches treats classe as a regular expression that
     * must match the whole name. Example: [Login,Menu,List,Detail] searched for "Menu" drops
     * Detail, then List, then reloads Menu to give [Login,Menu]. With no match only index 0 is
     * left, no page is loaded and the method returns false.
     */
    public boolean HistoryBackToSearch(String classe) {

        boolean find = false;

        int i = this.History.length - 1;
        while (i > 0) {
            if (this.History[i].Classe.matches(classe)) {

                Parameter param = this.History[i];
                dropHistory(i);
                loadPage(param);
                i = 0;
                find = true;
            } else {
                dropHistory(i);
            }
            i--;
        }
        return find;
    }

    /**
     * Fonctions activitys des Navigations, menu, ...
     */
    // Pour le retour du lancement d'une nouvelle Activity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of activities started by a page go back to that page.
        InstActivity.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fonctions activitys du menu principal
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cleared so each page rebuilds the menu from nothing instead of adding to the previous
        // page's items.
        menu.clear();
        return InstActivity.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return InstActivity.onOptionsItemSelected(item);
    }

    /**
     * Shows the app_version string resource in a plain dialog.
     */
    public void Propos() {
        createDialog("A Propos", "Version du Logiciel : " + getString(R.string.app_version));
    }

    public void expireDialog() {
        createErrorDialog("Erreur", "Votre session a expiré. Veuillez vous reconnecter.");
    }

    public void wrongUserPasswordDialog() {
        createErrorDialog("Erreur", "Vos identifiants sont incorrects. Merci de réessayer.");
    }

    public void newAppVersion() {
        createDialog("Version \"" + getString(R.string.app_version) + "\" obsolète",
                "Une nouvelle version de l'application est disponible sur le PlayStore. Veuillez mettre à jour votre application.");
    }

    public void alreadyConnectedDialog() {
        createErrorDialog("Erreur", "Un autre terminal utilise ce compte. Merci de vous connecter avec un autre utilisateur.");
    }

    /// Permet d'enregistrer une trace d'erreur si jamais celle-ci apparait en appliquation
    public static void createLogFile(String classe, Exception e) {
        // Same as the three-argument form with an empty extra message.
        createLogFile(classe, e, "");
    }

    /**
     * Writes class, message, localized message, stack trace and extra text to logs/LOG_<date>.txt
     * under getStorageDirectory(). It returns silently if the folder or file cannot be created.
     * The stream is opened without append, so a second log with the same name replaces the first.
     * A null exception message is written as the text "null" by string concatenation.
     */
    public static void createLogFile(String classe, Exception e, String extra) {
        String path = ControllerActivity.getStorageDirectory() + "logs/";

        File file = new File(path);
        if (!file.exists())
            if (!file.mkdirs())
                return;

        String filename = "LOG_" + Function.getAmericanDate() + ".txt";
        try {
            file = new File(path, filename);
            if (!file.exists())
                if (!file.createNewFile())
                    return;

            // try-with-resources closes the stream even when a write throws.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write((classe + "\n\n").getBytes());
                fos.write((e.getMessage() + "\n\n").getBytes());
                fos.write((e.getLocalizedMessage() + "\n\n").getBytes());
                for (StackTraceElement trace : e.getStackTrace()) {
                    fos.write(("> " + trace.toString() + "\n").getBytes());
                }
                fos.write(("\n\n-------------------------EXTRA MESSAGE-----------------------------\n\n\n" + extra + "\n\n").getBytes());
            }
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Variant with the error title background.
     */
    public void createErrorDialog(String title, String message) {
        createDialog(title, message, R.drawable.title_background_error);
    }

    /**
     * Variant with the success title background.
     */
    public void createSuccessDialog(String title, String message) {
        createDialog(title, message, R.drawable.title_background_success);
    }

    /**
     * Variant with the default title background.
     */
    public void createDialog(String title, String message) {
        createDialog(title, message, R.drawable.title_background);
    }


    /**
     * Builds the dialog in code: a title bar, a message, then an OK row made of a 70 dp icon and a
     * label. All sizes go through Function.convertDp2Px. The title bar's drawable is chosen by the
     * caller.
     */
    public void createDialog(String title, String message, int layoutBackground) {

        int iValidHeight = Function.convertDp2Px(70);
        int iDefaultPadding = Function.convertDp2Px(20);

        LinearLayout.LayoutParams modelPWL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams modelWW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout linearContainer = new LinearLayout(this);
        linearContainer.setBackgroundColor(getResources().getColor(R.color.bgColor));
        linearContainer.setOrientation(LinearLayout.VERTICAL);

        NewTextView textTitle = new NewTextView(this);
        textTitle.setText(title);
        textTitle.setGravity(Gravity.CENTER_VERTICAL);
        textTitle.setBackgroundResource(layoutBackground);
        textTitle.setTextColor(getResources().getColor(R.color.white));
        textTitle.setPadding(iDefaultPadding, iDefaultPadding, iDefaultPadding, iDefaultPadding);
        linearContainer.addView(textTitle, modelPWL);

        NewTextView textMessage = new NewTextView(this);
        textMessage.setText(message);
        textMessage.setPadding(iDefaultPadding, iDefaultPadding, iDefaultPadding, iDefaultPadding);
        linearContainer.addView(textMessage, modelPWL);

        NewTextView textOk = new NewTextView(this);
        textOk.setText("Ok");
        textOk.setPadding(iDefaultPadding, iDefaultPadding, iDefaultPadding, iDefaultPadding);

        ImageView validImage = new ImageView(this);
        validImage.setImageResource(R.drawable.ic_menu_valid);
        validImage.setPadding(iDefaultPadding, iDefaultPadding, iDefaultPadding, iDefaultPadding);

        LinearLayout validLayout = new LinearLayout(this);
        validLayout.setOrientation(LinearLayout.HORIZONTAL);
        validLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        validLayout.addView(validImage, iValidHeight, iValidHeight);
        validLayout.addView(textOk, modelWW);

        validLayout.setBackgroundResource(R.drawable.list_view);
        validLayout.setClickable(true);
        validLayout.setFocusable(true);
        validLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // ACTION_DOWN darkens the OK row, CANCEL only restores its background, and UP also
                // dismisses the dialog. Returning true consumes every event, so the whole tap is
                // handled here and no click listener is needed.
                switch (event.getActionMasked()) {

                    case MotionEvent.ACTION_DOWN:
                        // sur événement sélection d'une entrée de la liste en passe en dark
                        v.setBackgroundColor(getResources().getColor(R.color.bgColor_3));
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (event.getActionMasked() == MotionEvent.ACTION_UP)
                            dialog.dismiss();
                        // on recharge le background original
                        v.setBackgroundResource(R.drawable.list_view);
                        break;
                }

                return true;
            }
        });
        linearContainer.addView(validLayout, modelPWL);

        dialog.setContentView(linearContainer);
        dialog.show();

    }

    /**
     * Asks for confirmation before quitting. With an offline project, YES finishes at once.
     * Otherwise it sends an empty JSON body to the disconnection URL and finishes only when the
     * request completes. The NO listener does nothing.
     */
    public void exit() {

        ListingView listView = new ListingView(this);
        listView.addItem("OUI", R.drawable.ic_menu_valid, new OnClickListener() {
            @Override
            public void onClick(View v) {

                Database db = Database.getInstance();

                if (db.projet != null && db.projet.isOffline)
                    finish();
                else {
                    JSONObject jsonObject = new JSONObject();

                    try {

                        // finish() runs inside the completion callback. If execute throws, the
                        // error is logged and the activity stays open.
                        new HttpClientAsync(ControllerActivity.this).execute(new HttpClientAsyncParam(db, HttpUrl.deconnexion(), jsonObject, new HttpClientOnFinishProcess() {
                            @Override
                            public void OnFinishProcess(JSONObject jsonObject) {
                                finish();
                            }
                        }));
                    } catch (Exception e) {
                        createLogFile("LoginActivity", e);
                        e.printStackTrace();
                    }
                }
            }
        });
        listView.addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
            }

        });
        listView.show("Etes-vous sur de vouloir quitter l'application ?");
    }



    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    // GESTION DE LA CARTE GOOGLE MAP
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    @Override
    public void onMapReady(GoogleMap map) {
        // Map readiness goes to the current page, so a page must already be loaded when the map
        // reports ready.
        InstActivity.onMapReady(map);
    }

}
