/*
 * Each call to refreshTableau clears Support.EquipementLinearLayout and rebuilds it from scratch.
 * It adds a TableLayout with a header row and one row per entry of db.support.getEquipements().
 * When db.projet is set, a row holding the add button follows. The constructor keeps the support
 * form and its Controller, from which every view is built, and then draws the table once. The edit
 * and add buttons pass this object to EquipementForm, and the edit button also passes the row's
 * array index.
 */
package lib.equipement;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;
import valraro.netcom.software.activities.supports.form.SupportFormActivity;

import lib.database.Database;
import lib.database.Equipement;
import lib.form.NewButton;
import lib.form.NewTextView;

import utils.Function;

/**
 * The équipements tab of the support form: a table of db.support's equipments (name, type,
 * cables) drawn into Support.EquipementLinearLayout. With a project open, a button adds an
 * equipment and each row has a button to edit it, both through EquipementForm.
 */
public class EquipementShow {

    /**
     * Support owns the container that is cleared and refilled. Controller is copied from it once,
     * in the constructor.
     */
    public SupportFormActivity Support;
    public ControllerActivity Controller;

    public EquipementShow(SupportFormActivity leSupport) {
        Support = leSupport;
        Controller = Support.Controller;
        // Controller has to be set before this call, because refreshTableau creates every view
        // from it.
        refreshTableau();
    }

    /**
     * Rebuilds the tab from db.support (EquipementForm calls it when its dialog closes).
     */
    public void refreshTableau() {
        Database db = Database.getInstance();
        // Paddings are given in dp and converted once per rebuild: cells get 20 on the sides and
        // 10 above and below.
        final int _10 = Function.convertDp2Px(10);
        final int _20 = Function.convertDp2Px(20);
        LinearLayout.LayoutParams lpMATCH = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Clearing first makes each call replace the tab rather than append to it, so repeated
        // refreshes never duplicate the table.
        Support.EquipementLinearLayout.removeAllViews();

        NewTextView TextView;
        TableLayout Table = new TableLayout(Controller);
        Table.setPadding(_20, _20, _20, _20);

        // Header
        TableRow TableRow = new TableRow(Controller);
        // With a project the header gets an empty fourth cell, so it has as many columns as rows
        // that carry the Modifier button. Without a project, both header and rows have three
        // columns.
        String[] entetes = db.projet != null ? new String[]{"Nom", "Type", "Câbles", ""} : new String[]{"Nom", "Type", "Câbles"};
        for (String entete : entetes) {
            TextView = new NewTextView(Controller);
            TextView.setText(entete);
            TextView.setPadding(_20, _10, _20, _10);
            TableRow.addView(TextView);
        }
        TableRow.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor_0));
        Table.addView(TableRow);

        // Rows, alternating c1, c2, c1, ...
        int c1 = Controller.getResources().getColor(R.color.bgColor_1);
        int c2 = Controller.getResources().getColor(R.color.bgColor_2);
        int tmpColor = c1;
        Equipement[] equipements = db.support.getEquipements();
        for (int i = 0; i < equipements.length; i++) {
            // The listener cannot capture the loop variable, so index is a final copy. It is the
            // position in this call's array, which EquipementForm receives.
            final int index = i;
            Equipement equipement = equipements[i];

            // Cable numbers, "4, 7"
            StringBuilder cables = new StringBuilder();
            // A separator is written only before numbers after the first, so there is no trailing
            // comma. An equipment with no cables gets an empty cell.
            for (int c = 0; c < equipement.getProjetCables().length; c++) {
                if (c > 0) cables.append(", ");
                cables.append(equipement.getProjetCables()[c].Numero);
            }

            TableRow = new TableRow(Controller);
            TableRow.setGravity(Gravity.CENTER_VERTICAL);

            TextView = new NewTextView(Controller);
            TextView.setText(equipement.nom);
            TextView.setPadding(_20, _10, _20, _10);
            TableRow.addView(TextView);

            TextView = new NewTextView(Controller);
            // An equipment without a type gets an empty cell instead of reading Nom from null.
            TextView.setText(equipement.getEquipementType() != null ? equipement.getEquipementType().Nom : "");
            TextView.setPadding(_20, _10, _20, _10);
            TableRow.addView(TextView);

            TextView = new NewTextView(Controller);
            TextView.setText(cables.toString());
            TextView.setPadding(_20, _10, _20, _10);
            TableRow.addView(TextView);

            // EquipementForm reads the project's cables and types, so editing needs a project.
            if (db.projet != null) {
                // Inflated with no parent, the button is attached only by the addView below.
                NewButton ButtonModifier = (NewButton) Controller.getLayoutInflater().inflate(R.layout.new_button, null);
                ButtonModifier.setText("Modifier");
                ButtonModifier.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        new EquipementForm(EquipementShow.this, index).show("Modifier l'équipement");
                    }
                });
                TableRow.addView(ButtonModifier);
            }

            TableRow.setBackgroundColor(tmpColor);
            Table.addView(TableRow);
            // The colour is swapped after each row: rows 0, 2 and 4 get c1, and rows 1 and 3 get
            // c2.
            tmpColor = tmpColor == c1 ? c2 : c1;
        }
        // The table is added before the button row, so the add button always sits below the table.
        Support.EquipementLinearLayout.addView(Table, lpMATCH);

        // This is the same project test as the header and the edit buttons, so without a project
        // the tab is read-only.
        if (db.projet != null) {
            LinearLayout Row = new LinearLayout(Controller);
            Row.setOrientation(LinearLayout.HORIZONTAL);
            Row.setPadding(_20, 0, _20, _20);
            NewButton ButtonAjouter = (NewButton) Controller.getLayoutInflater().inflate(R.layout.new_button, null);
            ButtonAjouter.setText("Ajouter un équipement");
            ButtonAjouter.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new EquipementForm(EquipementShow.this).show("Nouvel équipement");
                }
            });
            Row.addView(ButtonAjouter);
            Support.EquipementLinearLayout.addView(Row, lpMATCH);
        }
    }
}
