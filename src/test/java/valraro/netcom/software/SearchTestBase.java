package valraro.netcom.software;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/**
 * What the login, project and support search tests add to AppTestBase: the back key, the menu as
 * the page builds it, and the rows of a result table.
 */
public abstract class SearchTestBase extends AppTestBase {

    /// La touche retour du terminal
    protected void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /// Choisit une entrée du menu, après avoir vérifié que la page la propose
    protected void pick(int itemId) {
        assertTrue("menu item " + itemId + " offered", menuOffers(itemId));
        menu(itemId);
    }

    /// Le menu tel que la page le prépare contient-il cette entrée ?
    protected boolean menuOffers(int itemId) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(itemId) != null;
    }

    /// The account row of the server's data
    protected JSONObject user(String login) {
        for (int i = 0; i < StubServer.data().optJSONArray("users").length(); i++)
            if (StubServer.data().optJSONArray("users").optJSONObject(i).optString("login").equals(login))
                return StubServer.data().optJSONArray("users").optJSONObject(i);
        return null;
    }

    /// The cells of column `col` of the data rows (header left out) of the first table under `root`
    protected List<String> column(int rootId, int col) {
        TableLayout table = find(view(rootId), TableLayout.class);
        List<String> cells = new ArrayList<>();
        for (int i = 1; table != null && i < table.getChildCount(); i++)
            cells.add(((TextView) ((TableRow) table.getChildAt(i)).getChildAt(col)).getText().toString());
        return cells;
    }

    /// The views of a kind under `root`, in layout order
    @SuppressWarnings("unchecked")
    protected static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root))
            found.add((T) root);
        else if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    protected static <T extends View> T find(View root, Class<T> type) {
        List<T> found = all(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /// The content of the dialog on top
    protected View topDialog() {
        List<android.app.Dialog> dialogs = showingDialogs();
        return dialogs.get(dialogs.size() - 1).getWindow().getDecorView();
    }
}
