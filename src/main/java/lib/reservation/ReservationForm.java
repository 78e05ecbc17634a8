/*
 * Builds a full-screen dialog for reserving one element (a nappe, an alvéole or a tube) for a
 * cable of the open projet. Either constructor records the element and its parent form, then build
 * lays out the label, the cable spinner and an empty ReservationTable. show wraps that layout
 * under a title in a scroll view and opens it. Each spinner selection either clears the table or
 * hands this object to ReservationNoChange or ReservationChange, which work through its public
 * fields.
 */
package lib.reservation;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import lib.aerien.AerienForm;
import lib.database.Alveole;
import lib.database.Database;
import lib.database.Nappe;
import lib.database.ProjetCable;
import lib.database.Reservation;
import lib.database.Tube;
import lib.form.NewSpinner;
import lib.form.NewTextView;
import lib.masque.AlveoleForm;

import utils.Function;

/**
 * The reservation dialog of one element: a nappe (from its AerienForm), an alvéole or one of its
 * tubes (from the AlveoleForm). The user picks a cable of the project; if the element already
 * holds a reservation of that cable ReservationNoChange says so, otherwise ReservationChange
 * lists the cable's reservations and saves a new one. Both draw into ReservationTable.
 */
public class ReservationForm {
    public ControllerActivity Controller;
    public LinearLayout Layout;
    public LinearLayout ReservationTable;
    public NewSpinner SpinnerProjetCable;
    public Dialog Dialog;

    /// The element: NapSelected for a nappe; AlvSelected, with TubSelected for a tube
    public Alveole AlvSelected;
    public Tube TubSelected;
    public Nappe NapSelected;
    public AerienForm AerienForm;
    public AlveoleForm AlveoleForm;

    /**
     * The nappe constructor leaves AlvSelected null, and getReservationsElement reads that null as
     * the nappe case.
     */
    public ReservationForm(AerienForm aerienForm, Nappe nappe) {
        this.AerienForm = aerienForm;
        this.NapSelected = nappe;
        this.Controller = aerienForm.Controller;
        build();
    }

    /**
     * tube null reserves the alvéole itself.
     */
    public ReservationForm(AlveoleForm alveoleForm, Alveole alveole, Tube tube) {
        this.AlveoleForm = alveoleForm;
        this.AlvSelected = alveole;
        this.TubSelected = tube;
        this.Controller = alveoleForm.Controller;
        build();
    }

    private void build() {
        int padding = Function.convertDp2Px(30);

        this.Layout = new LinearLayout(this.Controller);
        this.Layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout ligne = new LinearLayout(this.Controller);
        ligne.setOrientation(LinearLayout.HORIZONTAL);
        ligne.setGravity(Gravity.CENTER_VERTICAL);
        ligne.setPadding(padding, padding, padding, 0);
        NewTextView label = new NewTextView(this.Controller);
        label.setText("Câble du projet :");
        label.setGravity(Gravity.CENTER_VERTICAL);
        ligne.addView(label);

        // Placeholder at 0, then the project's cables
        this.SpinnerProjetCable = (NewSpinner) this.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
        this.SpinnerProjetCable.setProjetCableAdapter(this.Controller);
        this.SpinnerProjetCable.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                choisirCable(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });
        ligne.addView(this.SpinnerProjetCable);
        this.Layout.addView(ligne);

        // The table starts empty; only choisirCable clears it or passes it on to the helper
        // classes.
        this.ReservationTable = new LinearLayout(this.Controller);
        this.ReservationTable.setOrientation(LinearLayout.VERTICAL);
        this.Layout.addView(this.ReservationTable, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The reservations the element holds now.
     */
    private Reservation[] getReservationsElement() {
        // AlvSelected is tested first, so NapSelected is read only when no alvéole was given.
        if (this.AlvSelected == null) {
            return this.NapSelected.getNappeDetail().getReservations();
        }
        if (this.TubSelected != null) {
            return this.TubSelected.getReservations();
        }
        return this.AlvSelected.getAlveoleDetail().getReservations();
    }

    private void choisirCable(int position) {
        // Position 0 is the placeholder, so choosing it empties the table and no rows of an
        // earlier cable stay on screen.
        if (position <= 0) {
            this.ReservationTable.removeAllViews();
            return;
        }
        // The spinner's positions are one ahead of the cable array, so position 3 reads
        // getProjetCables()[2]. A projet must be open here.
        ProjetCable cable = Database.getInstance().projet.getProjetCables()[position - 1];

        // Reservations are matched by cable id, not by object, and those without a cable are
        // skipped. The first match decides and ends the search.
        for (Reservation reservation : getReservationsElement()) {
            if (reservation.getProjetCable() != null && reservation.getProjetCable().id == cable.id) {
                // Neither helper object is kept; it only draws into ReservationTable through this
                // form.
                new ReservationNoChange(this, cable);
                return;
            }
        }
        // This is reached when the element holds no reservation of the chosen cable, including
        // when it holds none at all.
        new ReservationChange(this, cable);
    }

    public ReservationForm show(String title) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int padding = Function.convertDp2Px(20);

        NewTextView titleTextView = new NewTextView(this.Controller);
        titleTextView.setText(title);
        titleTextView.setTextColor(this.Controller.getResources().getColor(R.color.white));
        titleTextView.setBackgroundResource(R.drawable.title_background);
        titleTextView.setPadding(padding, padding, padding, padding);

        LinearLayout mainLayout = new LinearLayout(this.Controller);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setFocusable(true);
        mainLayout.setFocusableInTouchMode(true);
        mainLayout.addView(titleTextView, layoutParams);
        mainLayout.addView(this.Layout, layoutParams);

        ScrollView scrollView = new ScrollView(this.Controller);
        scrollView.setBackgroundColor(this.Controller.getResources().getColor(R.color.bgColor));
        scrollView.addView(mainLayout, layoutParams);

        this.Dialog = new Dialog(this.Controller);
        // The title feature has to be removed before setContentView, which Android requires.
        this.Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.Dialog.setContentView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // The window's current attributes are copied first so that only the width and height
        // change, making the dialog fill the screen.
        WindowManager.LayoutParams layoutParamsDialog = new WindowManager.LayoutParams();
        layoutParamsDialog.copyFrom(this.Dialog.getWindow().getAttributes());
        layoutParamsDialog.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParamsDialog.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.Dialog.getWindow().setAttributes(layoutParamsDialog);
        // Together with the focusable main layout, this keeps the soft keyboard closed when the
        // dialog opens.
        this.Dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.Dialog.show();
        // Returning this lets a caller construct and open the dialog in one expression.
        return this;
    }

    public void dismiss() {
        // Dialog is only created in show, so this must not be called before show.
        this.Dialog.dismiss();
    }
}
