/*
 * Runs as a JUnit test under RobolectricTestRunner. StubServer comes up first, and the permissions
 * are granted on the application's shadow. The activity is then built through setup, and the main
 * looper is drained before anything is read. The output is the title between == marks, then one
 * line per visible widget from print, which walks the decor view depth first and tags fields,
 * check boxes, buttons and lists.
 */
package valraro.netcom.software;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the stand-in server, then runs ControllerActivity under
 * Robolectric, the app's host here, with the five permissions granted as a user who accepts them,
 * and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // Comes first so the server is already up when setup() runs the activity's lifecycle.
        StubServer.start();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // setup() drives create, start, post-create, resume and visible, so the layout exists when
        // it returns.
        ControllerActivity activity = Robolectric.buildActivity(ControllerActivity.class).setup().get();
        // Runs the tasks posted to the main looper during start-up, so the printed screen is the
        // settled one.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        StringBuilder screen = new StringBuilder();
        screen.append("== ").append(activity.getTitle()).append(" ==\n");
        print(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
    }

    /// Une ligne par vue visible qui montre quelque chose : textes, champs, listes, boutons
    private static void print(View view, StringBuilder screen) {
        // An invisible view hides its whole subtree, since its children are never reached.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Only ids above 0x7f000000 are looked up as resource entry names; other ids, and views
        // without an id, get no suffix.
        String name = view.getId() != View.NO_ID && view.getId() > 0x7f000000
                ? " (" + view.getResources().getResourceEntryName(view.getId()) + ")" : "";
        // EditText and CheckBox are TextView subclasses, so they must be tested before the
        // TextView branch or they would print as plain text.
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            screen.append("[field").append(name).append("] ").append(field.getText())
                    .append(field.getHint() != null ? " <" + field.getHint() + ">" : "").append('\n');
        } else if (view instanceof CheckBox) {
            CheckBox box = (CheckBox) view;
            screen.append(box.isChecked() ? "[x] " : "[ ] ").append(box.getText()).append(name).append('\n');
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty labels that can't be clicked are dropped; a clickable text view prints as a
            // button even when its text is empty.
            if (text.getText().length() > 0 || view.isClickable())
                screen.append(view.isClickable() ? "[button" + name + "] " : "").append(text.getText()).append('\n');
        } else if (view instanceof Spinner) {
            Object item = ((Spinner) view).getSelectedItem();
            screen.append("[list").append(name).append("] ").append(item == null ? "" : item).append('\n');
        } else if (view.isClickable() && !(view instanceof ViewGroup)) {
            screen.append("[button").append(name).append("]\n");
        }
        // A Spinner's own children are not walked, so only its selected item is printed.
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                print(group.getChildAt(i), screen);
        }
    }
}
