/*
 * Keeps a row of clickable titles in a bar, with the content layouts they control, and shows only
 * the selected tab's content. Three parallel arrays hold each tab's id, title view and content,
 * sorted by id, and each add or remove rebuilds them. The bar's children follow the same order.
 * Selected holds an id rather than an index, so the selection survives reordering, and refresh
 * applies it to every tab. ChangeId reuses removeOnglet and addOnglet to move a tab to its new
 * rank.
 */
package lib.form;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import utils.Function;

/**
 * The tabs of a form. Each tab is a title in the tab bar and a content layout that stays where the
 * page put it; selecting a tab shows its content and hides the others. Tabs are kept in order of
 * their ids (1-5 the fixed tabs, 50 + position the masques, 100 + number the aériens).
 */
public class Onglets {

    /**
     * Supplies the context for new title views and the resources whose colours refresh applies.
     */
    private ControllerActivity Controller;
    /**
     * addOnglet inserts each title at its array index, so the bar's children match the arrays only
     * while the bar holds nothing else.
     */
    private LinearLayout Bar;
    /**
     * Ids, Titles and Contents are parallel and always the same length: index i of each is one
     * tab, sorted by ascending id.
     */
    private int[] Ids = new int[0];
    private NewTextView[] Titles = new NewTextView[0];
    /**
     * A content may be null, and every use checks for it, so such a tab has only a title.
     */
    private LinearLayout[] Contents = new LinearLayout[0];
    /**
     * Id of the selected tab; -1, or any id that no tab has, leaves every content hidden and every
     * title unmarked.
     */
    private int Selected = -1;

    public Onglets(ControllerActivity Controller, LinearLayout Bar) {
        this.Controller = Controller;
        this.Bar = Bar;
    }

    public Onglets addOnglet(final int id, String title, LinearLayout content) {
        int padding = Function.convertDp2Px(15);
        NewTextView tab = new NewTextView(Controller);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(padding, padding, padding, padding);
        tab.setClickable(true);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at click time because later inserts and removals shift
                // positions after this tab was made.
                setSelected(Ids[indexOf(v)]);
            }
        });

        // Rang d'insertion : avant le premier onglet d'id supérieur
        int position = 0;
        // Stops at the first id that is not smaller, so a duplicate id goes before the existing
        // one; e.g. ids {1, 2, 50, 101} with 51 give position 3.
        while (position < Ids.length && Ids[position] < id)
            position++;

        int[] ids = new int[Ids.length + 1];
        NewTextView[] titles = new NewTextView[Ids.length + 1];
        LinearLayout[] contents = new LinearLayout[Ids.length + 1];
        // j walks the old arrays and skips only the slot at position, copying the rest in order.
        for (int i = 0, j = 0; i < ids.length; i++) {
            if (i == position) {
                ids[i] = id;
                titles[i] = tab;
                contents[i] = content;
            } else {
                ids[i] = Ids[j];
                titles[i] = Titles[j];
                contents[i] = Contents[j];
                j++;
            }
        }
        Ids = ids;
        Titles = titles;
        Contents = contents;

        Bar.addView(tab, position, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Hides the new content at once unless it belongs to the selected id; refresh then
        // restates every tab.
        if (content != null)
            content.setVisibility(id == Selected ? View.VISIBLE : View.GONE);
        refresh();
        return this;
    }

    public void setSelected(int id) {
        Selected = id;
        refresh();
    }

    public void removeOnglet(int id) {
        int index = indexOfId(id);
        if (index < 0)
            return;
        // Removing the title and hiding the content leaves Selected unchanged and calls no
        // refresh, so the remaining tabs keep their state.
        Bar.removeView(Titles[index]);
        if (Contents[index] != null)
            Contents[index].setVisibility(View.GONE);

        int[] ids = new int[Ids.length - 1];
        NewTextView[] titles = new NewTextView[Ids.length - 1];
        LinearLayout[] contents = new LinearLayout[Ids.length - 1];
        // Copies every entry except the one at index into arrays one slot shorter.
        for (int i = 0, j = 0; i < Ids.length; i++) {
            if (i != index) {
                ids[j] = Ids[i];
                titles[j] = Titles[i];
                contents[j] = Contents[i];
                j++;
            }
        }
        Ids = ids;
        Titles = titles;
        Contents = contents;
    }

    public void ChangeNom(int id, String title) {
        int index = indexOfId(id);
        if (index >= 0)
            Titles[index].setText(title);
    }

    /// Change l'id d'un onglet (renumérotation des aériens) et le replace dans l'ordre
    public void ChangeId(int oldId, int newId) {
        int index = indexOfId(oldId);
        if (index < 0)
            return;
        // Title text and content are read before removeOnglet drops them from the arrays.
        String title = Titles[index].getText().toString();
        LinearLayout content = Contents[index];
        // The selection moves to the new id so that addOnglet shows the content again instead of
        // leaving it hidden.
        boolean selected = Selected == oldId;
        removeOnglet(oldId);
        if (selected)
            Selected = newId;
        addOnglet(newId, title, content);
    }

    private int indexOfId(int id) {
        for (int i = 0; i < Ids.length; i++)
            if (Ids[i] == id)
                return i;
        return -1;
    }

    private int indexOf(View tab) {
        for (int i = 0; i < Titles.length; i++)
            if (Titles[i] == tab)
                return i;
        return -1;
    }

    /// Affiche le contenu de l'onglet choisi et marque son titre
    private void refresh() {
        for (int i = 0; i < Ids.length; i++) {
            // Compares ids rather than indexes, so the selection follows a tab that moved.
            boolean selected = Ids[i] == Selected;
            if (Contents[i] != null)
                Contents[i].setVisibility(selected ? View.VISIBLE : View.GONE);
            Titles[i].setBackgroundColor(Controller.getResources().getColor(selected ? R.color.bgColor_3 : R.color.bgColor_0));
            Titles[i].setTextColor(Controller.getResources().getColor(selected ? R.color.white : android.R.color.black));
        }
    }
}
