/*
 * Builds the BAL form's adductions table inside the LinearLayout found by id, clearing and
 * rebuilding every view each time refreshTable runs. Rows come from the Database singleton's
 * current support, masques first and then aériens, and share one alternating background colour.
 * With a project open, each row gets a type spinner whose handler calls ChangeNom on the form at
 * the same index in Support, so the support's arrays and Support.MasqueForm / Support.AerienForm
 * must stay in the same order. The add row sends the chosen combined type to addAdduction, which
 * appends the item and its form and then rebuilds the table.
 */
package lib.bal;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;
import valraro.netcom.software.activities.supports.form.SupportFormActivity;

import lib.database.Aerien;
import lib.database.AerienBalType;
import lib.database.Database;
import lib.database.Masque;
import lib.database.MasqueAerienBalType;
import lib.database.MasqueBalType;
import lib.database.sqlite.SQLiteHelper;
import lib.form.NewButton;
import lib.form.NewSpinner;
import lib.form.NewTextView;
import lib.masque.MasqueForm;

import utils.Function;

/**
 * The BAL form's adductions table: one row per underground adduction (a masque) and per aerial
 * adduction (an aérien) with its BAL type. With a project open, each row's type can be changed
 * and a new adduction of a chosen type can be added.
 */
public class Adductions {

    public SupportFormActivity Support;
    public ControllerActivity Controller;
    public LinearLayout Layout;
    /**
     * Replaced on every refresh with a project open; the click handler reads this field, so it
     * always sees the spinner currently shown.
     */
    public NewSpinner SpinnerAjout;

    public Adductions(SupportFormActivity leSupport, int layoutId) {
        Support = leSupport;
        Controller = Support.Controller;
        // The id must name a LinearLayout in the Controller's current view, or the cast or the
        // later removeAllViews fails.
        Layout = (LinearLayout) Controller.findViewById(layoutId);
        refreshTable();
    }

    /**
     * Rebuilds the table from db.support (the form calls it after adding or deleting a masque or
     * an aérien).
     */
    public void refreshTable() {
        final Database db = Database.getInstance();
        // Paddings are given in dp and converted to pixels once for the whole table.
        final int _10 = Function.convertDp2Px(10);
        final int _20 = Function.convertDp2Px(20);
        LinearLayout.LayoutParams lpMATCH = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Clears the previous table and add row so that repeated refreshes do not stack them.
        Layout.removeAllViews();

        NewTextView TextView;
        TableLayout Table = new TableLayout(Controller);
        Table.setPadding(_20, _20, _20, _20);

        // Header
        TableRow TableRow = new TableRow(Controller);
        TextView = new NewTextView(Controller);
        TextView.setText("Adduction");
        TextView.setPadding(_20, _10, _20, _10);
        TableRow.addView(TextView);
        TextView = new NewTextView(Controller);
        TextView.setText("Type *");
        TextView.setPadding(_20, _10, _20, _10);
        TableRow.addView(TextView);
        TableRow.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor_0));
        Table.addView(TableRow);

        int c1 = Controller.getResources().getColor(R.color.bgColor_1);
        int c2 = Controller.getResources().getColor(R.color.bgColor_2);
        // tmpColor is not reset between the two loops: with three masques (c1, c2, c1), the first
        // aérien row gets c2.
        int tmpColor = c1;

        /* Adductions souterraines : les masques */
        Masque[] masques = db.support.getMasques();
        for (int i = 0; i < masques.length; i++) {
            // A final copy of i is needed because the listener runs later, after the loop has
            // moved on.
            final int index = i;
            // Masque rows are numbered by array position from 1, while aérien rows use their own
            // Numero.
            TableRow = newRow("Souterraine n°" + (i + 1), tmpColor);
            if (db.projet != null) {
                // Spinners exist only when a project is open; otherwise the row gets a read-only
                // text cell with the stored type.
                final NewSpinner Spinner = (NewSpinner) Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
                Spinner.setMasqueBalTypeAdapter(Controller);
                Spinner.setSelectionByMasqueBalType(Controller, masques[i].balType);
                Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        MasqueBalType type = Spinner.getMasqueBalType();
                        // The first call, at load, finds the stored type and changes nothing.
                        if (!type.nom.equals(db.support.getMasques()[index].balType)) {
                            // Relies on MasqueForm[index] belonging to masques[index]; addMasque
                            // keeps the two arrays parallel.
                            Support.MasqueForm[index].ChangeNom(type);
                        }
                    }
                    public void onNothingSelected(AdapterView<?> arg0) {}
                });
                TableRow.addView(Spinner);
            } else {
                TableRow.addView(newCell(masques[i].balType));
            }
            Table.addView(TableRow);
            tmpColor = tmpColor == c1 ? c2 : c1;
        }

        /* Adductions aériennes : les aériens */
        Aerien[] aeriens = db.support.getAeriens();
        for (int i = 0; i < aeriens.length; i++) {
            final int index = i;
            TableRow = newRow("Aérienne n°" + aeriens[i].Numero, tmpColor);
            if (db.projet != null) {
                final NewSpinner Spinner = (NewSpinner) Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
                Spinner.setAerienBalTypeAdapter(Controller);
                Spinner.setSelectionByAerienBalType(Controller, aeriens[i].balType);
                Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        AerienBalType type = Spinner.getAerienBalType();
                        // Reads the aériens again at selection time instead of the captured array,
                        // so the stored type is checked as it is now.
                        if (!type.nom.equals(db.support.getAeriens()[index].balType)) {
                            Support.AerienForm[index].ChangeNom(type);
                        }
                    }
                    public void onNothingSelected(AdapterView<?> arg0) {}
                });
                TableRow.addView(Spinner);
            } else {
                TableRow.addView(newCell(aeriens[i].balType));
            }
            Table.addView(TableRow);
            tmpColor = tmpColor == c1 ? c2 : c1;
        }
        // The table goes in before the add row, so the add row appears below it.
        Layout.addView(Table, lpMATCH);

        /* Ajout d'une adduction */
        if (db.projet != null) {
            LinearLayout Row = new LinearLayout(Controller);
            Row.setOrientation(LinearLayout.HORIZONTAL);
            Row.setGravity(Gravity.CENTER_VERTICAL);
            Row.setPadding(_20, 0, _20, _20);

            TextView = new NewTextView(Controller);
            TextView.setText("Nouvelle adduction :");
            TextView.setPadding(0, 0, _10, 0);
            Row.addView(TextView);

            SpinnerAjout = (NewSpinner) Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
            // One adapter lists both masque and aérien types; addAdduction tells them apart by
            // which field of the chosen item is set.
            SpinnerAjout.setMasqueAerienBalTypeAdapter(Controller);
            Row.addView(SpinnerAjout);

            NewButton ButtonAjouter = (NewButton) Controller.getLayoutInflater().inflate(R.layout.new_button, null);
            ButtonAjouter.setText("Ajouter");
            ButtonAjouter.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    addAdduction(SpinnerAjout.getMasqueAerienBalType());
                }
            });
            Row.addView(ButtonAjouter);
            Layout.addView(Row, lpMATCH);
        }
    }

    /**
     * Adds a masque or an aérien of the chosen type. A type with an empty name adds nothing.
     */
    public void addAdduction(MasqueAerienBalType type) {
        if (type.nom.equals("")) {
            return;
        }
        // A set masqueBalType chooses the masque branch; otherwise the aérien branch runs with
        // type.aerienBalType.
        if (type.masqueBalType != null) {
            addMasque(type.masqueBalType);
        } else {
            // addAerien appends the aérien (angle 0) with its form and arrow and refreshes this
            // table; the new form is the last one.
            Support.addAerien(0);
            Support.AerienForm[Support.AerienForm.length - 1].ChangeNom(type.aerienBalType);
            // A second rebuild after ChangeNom makes the new row show its chosen type.
            refreshTable();
        }
    }

    /**
     * Appends a masque and its form, keeping db.support.masques and Support.MasqueForm parallel.
     * It takes the position after the highest one in use, since the tab and photo ids derive
     * from it.
     */
    private void addMasque(MasqueBalType type) {
        Database db = Database.getInstance();

        Masque[] masques = db.support.getMasques();
        // The position is one more than the highest in use, and at least 1: positions 1, 2 and 4
        // give 5, and no masques gives 1.
        int position = 1;
        for (Masque masque : masques) {
            position = Math.max(position, masque.Position + 1);
        }

        // Appending keeps the existing indexes unchanged, and with them the forms and listeners
        // tied to those indexes.
        db.support.masques = new Masque[masques.length + 1];
        System.arraycopy(masques, 0, db.support.masques, 0, masques.length);
        db.support.masques[masques.length] = new Masque(SQLiteHelper.getRandomId(), 0, db.getMasqueNomById(-1), "", 12, 10, "", position, db.User);

        MasqueForm[] masqueForms = Support.MasqueForm;
        Support.MasqueForm = new MasqueForm[db.support.masques.length];
        System.arraycopy(masqueForms, 0, Support.MasqueForm, 0, masqueForms.length);
        // The form's index is the old form count, which matches the new masque's index only if
        // both arrays had the same length before the call.
        Support.MasqueForm[masqueForms.length] = new MasqueForm(Support, masqueForms.length);
        // The type is applied only once the form exists, because ChangeNom acts on the form.
        Support.MasqueForm[masqueForms.length].ChangeNom(type);

        refreshTable();
    }

    /**
     * Only the label cell is added here; the caller adds the type cell after it.
     */
    private TableRow newRow(String label, int color) {
        TableRow TableRow = new TableRow(Controller);
        TableRow.setGravity(Gravity.CENTER_VERTICAL);
        TableRow.setBackgroundColor(color);
        TableRow.addView(newCell(label));
        return TableRow;
    }

    /**
     * Uses the same padding as the header cells, so the columns line up.
     */
    private NewTextView newCell(String text) {
        int _10 = Function.convertDp2Px(10);
        int _20 = Function.convertDp2Px(20);
        NewTextView TextView = new NewTextView(Controller);
        TextView.setText(text);
        TextView.setPadding(_20, _10, _20, _10);
        return TextView;
    }
}
