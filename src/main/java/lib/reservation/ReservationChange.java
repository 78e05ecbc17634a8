/*
 * Lets the user review and remove the reservations of one cable project on the current support,
 * then records a new reservation on the selected nappe, tube or alveole. The constructor loads the
 * already saved reservations, either locally when the project is offline or through SyncJson after
 * an asynchronous server call. Both paths end in displayReservations, which adds the reservations
 * created during the session, drops saved ones that those already replace, and builds one table
 * row with checkboxes per entry. onSaveClick relies on Reservations and the checkbox arrays
 * sharing the same indexes, so it must only run after a display.
 */
package lib.reservation;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import java.util.ArrayList;

import lib.database.Aerien;
import lib.database.Alveole;
import lib.database.Database;
import lib.database.Masque;
import lib.database.Nappe;
import lib.database.ProjetCable;
import lib.database.Reservation;
import lib.form.NewButton;
import lib.form.NewCheckBox;
import lib.form.NewTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Function;
import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

public class ReservationChange {
    /**
     * Activity used as context for every view and dialog; it is copied from the form in the
     * constructor.
     */
    public ControllerActivity Controller;
    /**
     * Holds the saved reservations at first, then, after displayReservations, the merged list of
     * saved and session reservations; table row i and CheckBoxSuppr[i] both describe
     * Reservations[i].
     */
    public Reservation[] Reservations;

    public ProjetCable ProjetCable;
    /**
     * Rebuilt with one box per Reservations entry each time the table is drawn.
     */
    public NewCheckBox[] CheckBoxSuppr = new NewCheckBox[0];
    /**
     * Only reallocated when the project state id is 2 or 3; otherwise it keeps its earlier array,
     * empty at first, and onSaveClick reads it only under that same condition.
     */
    public NewCheckBox[] CheckBoxSature = new NewCheckBox[0];
    public ReservationForm ReservationForm;

    /**
     * The form must already hold its Controller, because it is copied here before any view is
     * built.
     */
    public ReservationChange(ReservationForm TReservationForm, ProjetCable TProjetCable) {
        Database db = Database.getInstance();
        this.ProjetCable = TProjetCable;
        this.ReservationForm = TReservationForm;
        this.Controller = this.ReservationForm.Controller;

        // Offline projects read the saved reservations from the local table, filtered by the cable
        // project id, and draw the table at once; other projects draw later, from the request
        // callback.
        if (db.projet != null && db.projet.isOffline) {
            String sWhere = "projets_cables='" + this.ProjetCable.id + "'";
            this.Reservations = Reservation.getFromDb(sWhere, true);
            displayReservations();
        } else {
            try {
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("projet", db.projet.id);
                jsonParams.put("reservation_cable", this.ProjetCable.id);
                // The request sends the project id and the cable project id; the callback hands
                // the answer to SyncJson once it arrives.
                HttpClientAsyncParam param = new HttpClientAsyncParam(db, HttpUrl.getReservationEdit(), jsonParams, new HttpClientOnFinishProcess() {
                    public void OnFinishProcess(JSONObject jsonObject) {
                        ReservationChange.this.SyncJson(jsonObject);
                    }
                });
                new HttpClientAsync(this.Controller).execute(new HttpClientAsyncParam[]{param});
            } catch (Exception e) {
                // If building or starting the request fails, the error is logged and no table is
                // drawn.
                ControllerActivity.createLogFile("ReservationChange", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the server answer: an auth_error of 1 or 2 opens the matching dialog and stops; any
     * other value leads to reading the reservations array.
     */
    public void SyncJson(JSONObject json) {
        try {
            // Comparing the text form accepts the flag whether it arrives as a number or a string.
            // A missing auth_error key throws JSONException and ends in the catch below.
            if (json.get("auth_error").toString().equalsIgnoreCase("1")) {
                this.Controller.expireDialog();
                return;
            } else if (json.get("auth_error").toString().equalsIgnoreCase("2")) {
                this.Controller.alreadyConnectedDialog();
                return;
            } else {
                JSONArray jReservations = json.getJSONArray("reservations");

                this.Reservations = new Reservation[jReservations.length()];

                for (int j = 0; j < jReservations.length(); j++) {
                    this.Reservations[j] = new Reservation(jReservations.getJSONObject(j));
                }

            }
        } catch (JSONException e) {
            ControllerActivity.createLogFile("ReservationChange", e);
            e.printStackTrace();
            // A JSON error, even partway through the loop, discards whatever was parsed and leaves
            // an empty list to display.
            this.Reservations = new Reservation[0];
        }

        // Reached after a successful parse or after a JSON error, but never after an
        // authentication dialog.
        displayReservations();
    }

    /**
     * Rebuilds Reservations and the whole table from scratch, so it can be called again without
     * rows piling up.
     */
    public void displayReservations() {
        Database db = Database.getInstance();
        int i, j, k;

        // Collects the reservations flagged Nouveau == 1 for this cable project, first from every
        // tube and alveole detail of each masque, then from every nappe detail of each aerien.
        // Their Description is overwritten with the tube, alveole or nappe name, which becomes the
        // row label.
        ArrayList<Reservation> tempListReservation = new ArrayList<>();
        for (i = 0; i < db.support.getMasques().length; i++) {
            Masque tMasque = db.support.getMasques()[i];

            for (j = 0; j < tMasque.getAlveoles().length; j++) {
                Alveole tAlveole = tMasque.getAlveoles()[j];

                for (k = 0; k < tAlveole.getAlveoleDetail().getTubes().length; k++) {
                    Reservation[] resultAlv = tAlveole.getAlveoleDetail().getTubes()[k].getReservations();

                    for (int l = 0; l < resultAlv.length; l++) {
                        if (this.ProjetCable.id == resultAlv[l].getProjetCable().id
                                && resultAlv[l].Nouveau == 1) {
                            resultAlv[l].Description = tAlveole.getAlveoleDetail().getTubes()[k].getName();
                            tempListReservation.add(resultAlv[l]);
                        }
                    }
                }

                Reservation[] result2Alv = tAlveole.getAlveoleDetail().getReservations();

                for (int l = 0; l < result2Alv.length; l++) {
                    if (this.ProjetCable.id == result2Alv[l].getProjetCable().id
                            && result2Alv[l].Nouveau == 1) {
                        result2Alv[l].Description = tAlveole.getAlveoleDetail().getName();
                        tempListReservation.add(result2Alv[l]);
                    }
                }
            }
        }

        for (i = 0; i < db.support.getAeriens().length; i++) {
            Aerien aerTemp = db.support.getAeriens()[i];
            Nappe[] nappes = aerTemp.getNappes();

            for (j = 0; j < nappes.length; j++) {
                Nappe natemp = nappes[j];

                Reservation[] result2Nap = natemp.getNappeDetail().getReservations();

                for (k = 0; k < result2Nap.length; k++) {
                    if (this.ProjetCable.id == result2Nap[k].getProjetCable().id
                            && result2Nap[k].Nouveau == 1) {
                        result2Nap[k].Description = natemp.getNappeDetail().getName();
                        tempListReservation.add(result2Nap[k]);
                    }
                }
            }
        }

        Reservation[] tempReservations = tempListReservation
                .toArray(new Reservation[0]);

        // A saved reservation that some session reservation already lists in its updates is
        // dropped. The array shrinks by one, and i is stepped back so that the loop's increment
        // lands on the same index again. With [A, B, C] and B listed, i=1 gives [A, C] and i stays
        // 1, so C is tested next.
        nextLoaded:
        for (i = 0; i < this.Reservations.length; i++) {
            for (j = 0; j < tempReservations.length; j++) {
                for (k = 0; k < tempReservations[j].getUpdateReservations().length; k++) {
                    if (this.Reservations[i].id.equalsIgnoreCase(tempReservations[j]
                            .getUpdateReservations()[k].id)) {
                        Reservation[] remainingReservations = new Reservation[this.Reservations.length - 1];

                        int m = 0;
                        // Every entry whose id matches the listed one, ignoring case, is left out
                        // of the copy.
                        for (int ff = 0; ff < this.Reservations.length; ff++) {
                            if (!this.Reservations[ff].id
                                    .equalsIgnoreCase(tempReservations[j]
                                            .getUpdateReservations()[k].id)) {
                                remainingReservations[m] = this.Reservations[ff];
                                m++;
                            }
                        }

                        this.Reservations = remainingReservations;
                        i--;
                        continue nextLoaded;
                    }
                }
            }
        }

        // Saved reservations come first and session ones after them, which fixes the row order of
        // the table.
        Reservation[] mergedReservations = new Reservation[this.Reservations.length
                + tempReservations.length];

        for (i = 0; i < this.Reservations.length; i++) {
            mergedReservations[i] = this.Reservations[i];
        }

        for (i = 0; i < tempReservations.length; i++) {
            mergedReservations[this.Reservations.length + i] = tempReservations[i];
        }

        this.Reservations = mergedReservations;

        // Clearing first lets a redraw replace the previous table instead of adding to it.
        this.ReservationForm.ReservationTable.removeAllViews();

        // Pixel sizes for padding, computed once from dp values.
        int fDp5 = Function.convertDp2Px(5);
        int fDp30 = Function.convertDp2Px(30);
        int fDp20 = Function.convertDp2Px(20);
        int fDp50 = Function.convertDp2Px(50);

        LinearLayout.LayoutParams lLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams lLayoutParamTitre = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        {
            LinearLayout ly = new LinearLayout(this.Controller);
            ly.setOrientation(LinearLayout.HORIZONTAL);

            NewTextView tTitre = new NewTextView(this.Controller);
            // The title shows the cable project, its cable diameter in mm and the project.
            String sTitre = this.ProjetCable.toString() + " - "
                    + this.ProjetCable.getProjetTypeCable().Diametre + "mm du projet "
                    + db.projet.toString();
            tTitre.setText(sTitre);
            // The size is given in pixels, so it is converted from dp first.
            tTitre.setTextSize(TypedValue.COMPLEX_UNIT_PX, Function.convertDp2Px(23));
            tTitre.setPadding(fDp50, fDp20, 0, fDp20);
            tTitre.setTypeface(null, Typeface.BOLD);
            ly.addView(tTitre, lLayoutParamTitre);

            this.ReservationForm.ReservationTable.addView(ly, lLayoutParam);
        }

        LinearLayout lBas = new LinearLayout(this.Controller);
        lBas.setOrientation(LinearLayout.VERTICAL);
        lBas.setPadding(fDp30, fDp30, fDp30, fDp30);

        TableLayout table = new TableLayout(this.Controller);
        {

            TableRow row = new TableRow(this.Controller);
            {
                NewTextView tb = new NewTextView(this.Controller);
                tb.setText("Suppr. résa");
                tb.setPadding(fDp5, fDp5, fDp5, fDp5);
                row.addView(tb);

                // Project states 2 and 3 get an extra Saturé/Bloqué column. The same test is used
                // for each row and in onSaveClick, so the columns and the checkbox arrays line up.
                if (db.projet.getEtat().id == 2 || db.projet.getEtat().id == 3) {
                    NewTextView tb2 = new NewTextView(this.Controller);
                    tb2.setText("Saturé/Bloqué");
                    tb2.setPadding(fDp5, fDp5, fDp5, fDp5);
                    row.addView(tb2);
                }

                NewTextView tb2 = new NewTextView(this.Controller);
                tb2.setText("Réservation existante sur le masque :");
                tb2.setPadding(fDp5, fDp5, fDp5, fDp5);
                row.addView(tb2);

                row.setBackgroundColor(this.Controller.getResources().getColor(
                        R.color.bgColor_0));

                table.addView(row);
            }

            int Color1 = this.Controller.getResources().getColor(
                    R.color.bgColor_1);
            int Color2 = this.Controller.getResources().getColor(
                    R.color.bgColor_2);

            TableRow.LayoutParams trLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT);

            // Sized from the merged list, so that index i of each box array matches
            // Reservations[i].
            this.CheckBoxSuppr = new NewCheckBox[this.Reservations.length];

            if (db.projet.getEtat().id == 2 || db.projet.getEtat().id == 3) {
                this.CheckBoxSature = new NewCheckBox[this.Reservations.length];
            }

            for (i = 0; i < this.Reservations.length; i++) {
                row = new TableRow(this.Controller);

                LinearLayout checkBoxLayout = new LinearLayout(this.Controller);
                // The checkbox is centred in its cell.
                checkBoxLayout.setGravity(Gravity.CENTER);
                // Inflating with a null root gives a standalone checkbox, which the centred cell
                // layout then holds.
                this.CheckBoxSuppr[i] = (NewCheckBox) this.Controller
                        .getLayoutInflater().inflate(R.layout.new_checkbox,
                                null);
                checkBoxLayout.addView(this.CheckBoxSuppr[i]);

                row.addView(checkBoxLayout, trLayoutParams);

                if (db.projet.getEtat().id == 2 || db.projet.getEtat().id == 3) {
                    LinearLayout checkBoxLayout2 = new LinearLayout(
                            this.Controller);
                    checkBoxLayout2.setGravity(Gravity.CENTER);
                    this.CheckBoxSature[i] = (NewCheckBox) this.Controller
                            .getLayoutInflater().inflate(R.layout.new_checkbox,
                                    null);
                    checkBoxLayout2.addView(this.CheckBoxSature[i]);
                    row.addView(checkBoxLayout2, trLayoutParams);
                }

                NewTextView tb2 = new NewTextView(this.Controller);
                tb2.setText(this.Reservations[i].Description);
                tb2.setPadding(fDp5, fDp5, fDp5, fDp5);
                row.addView(tb2);

                // Rows alternate colours: even indexes use bgColor_1 and odd ones bgColor_2.
                int nColor = i % 2 == 0 ? Color1 : Color2;

                row.setBackgroundColor(nColor);

                table.addView(row);
            }
        }

        lBas.addView(table, lLayoutParam);

        LinearLayout ly = new LinearLayout(this.Controller);
        ly.setOrientation(LinearLayout.HORIZONTAL);
        ly.setPadding(0, fDp20, 0, 0);
        // Two equal cells follow, with Retour at the left edge and Enregistrer at the right.
        ly.setWeightSum(1.0F);

        LinearLayout.LayoutParams layoutCell = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5F);
        {
            LinearLayout ly2 = new LinearLayout(this.Controller);
            ly2.setOrientation(LinearLayout.HORIZONTAL);
            // Each half takes weight 0.5 of the 1.0 sum.
            ly2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            ly2.setPadding(0, 0, 0, 0);

            NewButton btn = (NewButton) this.Controller.getLayoutInflater()
                    .inflate(R.layout.new_button, null);
            btn.setText("Retour");
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Closes the dialog without changing any reservation.
                    ReservationChange.this.ReservationForm.dismiss();
                }
            });
            ly2.addView(btn);
            ly.addView(ly2, layoutCell);
        }
        {
            LinearLayout ly2 = new LinearLayout(this.Controller);
            ly2.setOrientation(LinearLayout.HORIZONTAL);
            ly2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            ly2.setPadding(0, 0, 0, 0);


            NewButton btn = (NewButton) this.Controller.getLayoutInflater()
                    .inflate(R.layout.new_button, null);
            btn.setText("Enregistrer");
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ReservationChange.this.onSaveClick();
                }
            });
            ly2.addView(btn);
            ly.addView(ly2, layoutCell);
        }

        lBas.addView(ly, lLayoutParam);

        this.ReservationForm.ReservationTable.addView(lBas, lLayoutParam);
    }

    /**
     * Saves the changes in order: it builds one new reservation for the selected element and moves
     * the checked rows into that reservation's update list. It then strips every checked
     * reservation from the support's tubes, alveoles and nappes, attaches the new reservation,
     * refreshes the views and closes the dialog. CheckBoxSuppr must match Reservations, which
     * displayReservations ensures.
     */
    public void onSaveClick() {
        // Mise à jour interactive de l'interface
        Database db = Database.getInstance();
        int i, j, k;
        Reservation reservation = null;

        // Créer une nouvelle réservation pour identifier les connexions à
        // retirer
        if (this.ReservationForm.AlvSelected == null) {
            // With no alveole selected, the target is the selected nappe and reservation type 3 is
            // used, so NapSelected must be set whenever AlvSelected is null.
            reservation = new Reservation(db.getReservationTypeById(3), null,
                    null, this.ReservationForm.NapSelected.getNappeDetail(),
                    this.ProjetCable, 0, 0);
        } else {
            // A selected tube takes type 2; otherwise the alveole itself takes type 1.
            if (this.ReservationForm.TubSelected != null) {
                reservation = new Reservation(db.getReservationTypeById(2),
                        null, this.ReservationForm.TubSelected, null,
                        this.ProjetCable, 0, 0);
            } else {
                reservation = new Reservation(db.getReservationTypeById(1),
                        this.ReservationForm.AlvSelected.getAlveoleDetail(),
                        null, null, this.ProjetCable, 0, 0);
            }
        }

        // On marque le supprimé les connexions selectionnés pour la
        // réservation en cours et
        // les ajouter à UpdateReservations
        for (i = 0; i < this.Reservations.length; i++) {
            // Only checked rows matter. A session reservation (Nouveau == 1) is not listed itself;
            // the reservations it was updating are passed on to the new one instead, so replacing
            // it keeps its effects.
            if (this.CheckBoxSuppr[i].isChecked()) {
                if (this.Reservations[i].Nouveau == 1) {
                    for (j = 0; j < this.Reservations[i].getUpdateReservations().length; j++) {
                        reservation.addUpdateReservation(this.Reservations[i].getUpdateReservations()[j]);
                    }
                } else {
                    // Outside states 2 and 3, the saved reservation is flagged Delete. In those
                    // states it is flagged Annule, plus Sature when its second box is checked.
                    // Either way it joins the new reservation's update list.
                    if (db.projet.getEtat().id != 2 && db.projet.getEtat().id != 3) {
                        this.Reservations[i].Delete = 1;
                    } else // on annule la reservation
                    {
                        this.Reservations[i].Annule = 1;

                        if (this.CheckBoxSature[i].isChecked()) {
                            this.Reservations[i].Sature = 1;
                        }
                    }

                    reservation.addUpdateReservation(this.Reservations[i]);
                }
            }
        }

        // Removal pass: the reservations of each tube, alveole detail and nappe detail are
        // filtered, keeping only those whose id matches no checked row, session ones included.
        // Kept entries are gathered in an array of the original size and then copied into one of
        // exact length; a tube holding 3 reservations with 1 checked ends with 2.
        for (i = 0; i < db.support.getMasques().length; i++) {
            Masque tMasque = db.support.getMasques()[i];

            for (j = 0; j < tMasque.getAlveoles().length; j++) {
                Alveole tAlveole = tMasque.getAlveoles()[j];

                for (k = 0; k < tAlveole.getAlveoleDetail().getTubes().length; k++) {
                    Reservation[] tempReservation = new Reservation[tAlveole.getAlveoleDetail().getTubes()[k].getReservations().length];

                    int m = 0;

                    for (int l = 0; l < tAlveole.getAlveoleDetail().getTubes()[k].getReservations().length; l++) {
                        boolean find = false;

                        for (int ff = 0; ff < this.Reservations.length; ff++) {
                            if (tAlveole.getAlveoleDetail().getTubes()[k]
                                    .getReservations()[l].id
                                    .equalsIgnoreCase(this.Reservations[ff].id) &&
                                    this.CheckBoxSuppr[ff].isChecked()) {
                                find = true;
                                break;
                            }
                        }

                        if (!find) {
                            tempReservation[m] = tAlveole.getAlveoleDetail().getTubes()[k]
                                    .getReservations()[l];
                            m++;
                        }
                    }

                    Reservation[] tempReservation2 = new Reservation[m];

                    for (int l = 0; l < m; l++) {
                        if (tempReservation[l] != null) {
                            tempReservation2[l] = tempReservation[l];
                        }
                    }

                    // The filtered array replaces the field directly, so the support is changed in
                    // place.
                    tAlveole.getAlveoleDetail().getTubes()[k].reservations = tempReservation2;
                }

                Reservation[] mAlveoleTempResa = new Reservation[tAlveole.getAlveoleDetail().getReservations().length];

                int n = 0;

                for (k = 0; k < tAlveole.getAlveoleDetail().getReservations().length; k++) {

                    boolean find = false;

                    for (int l = 0; l < this.Reservations.length; l++) {
                        if (tAlveole.getAlveoleDetail().getReservations()[k].id
                                .equalsIgnoreCase(this.Reservations[l].id) &&

                                this.CheckBoxSuppr[l].isChecked()) {
                            find = true;
                            break;
                        }
                    }

                    if (!find) {
                        mAlveoleTempResa[n] = tAlveole.getAlveoleDetail()
                                .getReservations()[k];
                        n++;
                    }
                }

                Reservation[] mAlveoleTempResa2 = new Reservation[n];

                for (k = 0; k < n; k++) {
                    if (mAlveoleTempResa[k] != null) {
                        mAlveoleTempResa2[k] = mAlveoleTempResa[k];
                    }
                }

                tAlveole.getAlveoleDetail().reservations = mAlveoleTempResa2;
            }
        }

        // The same filter runs over the nappes, with k reused as the count of kept reservations.
        for (i = 0; i < db.support.getAeriens().length; i++) {
            Aerien aerTemp = db.support.getAeriens()[i];
            Nappe[] nappes = aerTemp.getNappes();

            for (j = 0; j < nappes.length; j++) {
                Nappe natemp = nappes[j];

                Reservation[] tempReservation = new Reservation[natemp.getNappeDetail().getReservations().length];

                k = 0;

                for (int c = 0; c < natemp.getNappeDetail().getReservations().length; c++) {
                    boolean find = false;
                    for (int l = 0; l < this.Reservations.length; l++) {
                        if (natemp.getNappeDetail().getReservations()[c].id
                                .equalsIgnoreCase(this.Reservations[l].id) &&

                                this.CheckBoxSuppr[l].isChecked()) {
                            find = true;
                            break;
                        }
                    }

                    if (!find) {
                        tempReservation[k] = natemp.getNappeDetail()
                                .getReservations()[c];
                        k++;
                    }
                }

                Reservation[] tempReservation2 = new Reservation[k];

                for (int c = 0; c < k; c++) {
                    if (tempReservation[c] != null) {
                        tempReservation2[c] = tempReservation[c];
                    }
                }

                natemp.getNappeDetail().reservations = tempReservation2;
            }
        }

        // Ajouter la nouvelle réservation dans ses tableaux
        if (this.ReservationForm.AlvSelected == null) {
            // Réservation sur nappe
            this.ReservationForm.NapSelected.getNappeDetail().addReservation(
                    reservation);

            // The removals may have touched any masque or aerien of the support, so every masque
            // graphic and every aerien table is refreshed; here they are reached through the
            // aerien form.
            for (i = 0; i < this.ReservationForm.AerienForm.Support.MasqueForm.length; i++) {
                this.ReservationForm.AerienForm.Support.MasqueForm[i].MasqueGraphique
                        .refreshAll();
            }

            for (i = 0; i < this.ReservationForm.AerienForm.Support.AerienForm.length; i++) {
                this.ReservationForm.AerienForm.Support.AerienForm[i]
                        .RefreshFTTableau();
            }
        } else {
            // Réservation sur tube/alveole
            if (this.ReservationForm.TubSelected != null) {
                this.ReservationForm.TubSelected.addReservation(reservation);
            } else {
                this.ReservationForm.AlvSelected.getAlveoleDetail()
                        .addReservation(reservation);
            }

            // Same refresh, with the support reached through the alveole form's chain of parents.
            for (i = 0; i < this.ReservationForm.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.MasqueForm.length; i++) {
                this.ReservationForm.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.MasqueForm[i].MasqueGraphique
                        .refreshAll();
            }

            for (i = 0; i < this.ReservationForm.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.AerienForm.length; i++) {
                this.ReservationForm.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.AerienForm[i]
                        .RefreshFTTableau();
            }
        }

        // The form closes only after the support and its views are updated.
        this.ReservationForm.dismiss();
    }
}
