package valraro.netcom.software;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lib.database.Database;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would: starts ControllerActivity against the stand-in server, types,
 * taps, picks menu items and list entries, and waits for the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ControllerActivity activity;

    @Before
    public void startApp() throws Exception {
        StubServer.start();
        StubServer.reset();
        // The singleton outlives a test in Robolectric's class loader: each test starts as a new install
        Field instance = Database.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = launch();
    }

    /// Une réponse encore en route arriverait dans l'application du test suivant : on l'attend
    @After
    public void finishPendingWork() {
        waitFor("the pending requests", () -> showingDialogs().stream().noneMatch(dialog -> dialog instanceof ProgressDialog));
    }

    /// Lance l'application, les cinq permissions accordées comme par l'utilisateur
    protected ControllerActivity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        ControllerActivity controller = Robolectric.buildActivity(ControllerActivity.class).setup().get();
        idle();
        return controller;
    }

    /// Se connecte avec le compte de terrain du serveur et attend la recherche de projets
    protected void login() {
        type(R.id.connexion_login, "jmartin");
        type(R.id.connexion_password, "terrain");
        click(R.id.connexion_validation);
        waitForPage("Projet");
    }

    /// Cherche le projet par son nom, le touche dans la liste et attend la recherche de supports
    protected void openProject(String nom) {
        type(R.id.projet_search_projet, nom);
        click(R.id.projet_search_validation);
        waitForServer();
        tap(nom);
        waitForPage("supports.search.table.SupportSearchTable");
        waitForServer();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /// Laisse tourner l'application (requêtes en arrière-plan comprises) jusqu'à la condition
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected void waitForPage(String classe) {
        waitFor("page " + classe, () -> activity.Request != null && activity.Request.Classe.equals(classe));
    }

    /// Attend la fin de la requête en cours (la boîte "Synchronisation des données..." fermée)
    protected void waitForServer() {
        waitFor("the server's answer", () -> !texts(showingDialogs()).contains("Synchronisation des données..."));
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        T view = (T) activity.findViewById(id);
        if (view == null)
            for (Dialog dialog : showingDialogs())
                if ((view = (T) dialog.findViewById(id)) != null)
                    break;
        return view;
    }

    protected void type(int id, String text) {
        EditText field = view(id);
        field.setText(text);
        idle();
    }

    protected void click(int id) {
        View target = view(id);
        target.performClick();
        idle();
    }

    /// Un appui du doigt (pour les vues qui écoutent le toucher plutôt que le clic)
    protected void touch(View target) {
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        target.dispatchTouchEvent(down);
        target.dispatchTouchEvent(up);
        idle();
    }

    protected void select(int id, int position) {
        Spinner spinner = view(id);
        spinner.setSelection(position);
        idle();
    }

    /// Choisit une entrée de menu de la page, comme un appui dans la barre d'action
    protected void menu(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    /// Appuie sur le texte affiché dans une boîte de dialogue ouverte (ou dans la page)
    protected void tap(String text) {
        View found = null;
        List<Dialog> dialogs = showingDialogs();
        for (int i = dialogs.size() - 1; i >= 0 && found == null; i--)
            found = findText(dialogs.get(i).getWindow().getDecorView(), text);
        if (found == null)
            found = findText(activity.getWindow().getDecorView(), text);
        assertTrue("no \"" + text + "\" on screen: " + texts(dialogs), found != null);
        while (!found.isClickable() && found.getParent() instanceof View)
            found = (View) found.getParent();
        if (!found.performClick())
            touch(found);
        idle();
    }

    protected List<Dialog> showingDialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing())
                showing.add(dialog);
        return showing;
    }

    /// Les textes des boîtes de dialogue ouvertes
    protected String dialogText() {
        return texts(showingDialogs());
    }

    protected String texts(List<Dialog> dialogs) {
        StringBuilder text = new StringBuilder();
        for (Dialog dialog : dialogs)
            collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    protected String screenText() {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup && !(view instanceof Spinner))
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text);
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && !(view instanceof EditText) && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup && !(view instanceof Spinner))
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
