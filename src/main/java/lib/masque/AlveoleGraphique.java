package lib.masque;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import lib.database.Alveole;
import lib.database.AlveoleDetail;
import lib.database.Database;
import lib.database.Diametre;
import lib.form.NewTextView;

import utils.Function;

/**
 * The drawing of one alvéole in its masque grid: a square frame of Diametre.Cadre units at (X, Y)
 * holding a disc of the diameter's width, with the alvéole's number. The disc is filled by Etat
 * (or the aiguille colour) and outlined in the link colour, or in red on a collision. With a
 * projet open, a tap opens its AlveoleForm and a drag moves it to another cell.
 */
public class AlveoleGraphique {
    /// Couleurs des liaisons 1 à 4, comme dans le tableau du masque
    public static final int[] COULEURS_LIAISON = {0xFF689834, 0xFFA281CC, 0xFFF6872B, 0xFF6C6C6C};
    public static final int COULEUR_OCCUPEE = 0xFFC8C8C8;
    public static final int COULEUR_COLISION = 0xFFD32F2F;

    public MasqueGraphique MasqueGraphique;
    /// Index de l'alvéole dans masque.getAlveoles() et dans MasqueGraphique.Alveole
    public int Index;
    public boolean Colision;

    public FrameLayout Cadre;
    public View Disque;
    public NewTextView Numero;

    /// Drag state
    private float DownX, DownY;
    private boolean Deplacement;

    /**
     * Builds the view of the alvéole at index in masque.getAlveoles() and adds it to the grid; the
     * caller puts this object in MasqueGraphique.Alveole.
     */
    public AlveoleGraphique(int index, MasqueGraphique masqueGraphique) {
        this.Index = index;
        this.MasqueGraphique = masqueGraphique;
        ControllerActivity controller = masqueGraphique.MasqueForm.Support.Controller;

        this.Cadre = new FrameLayout(controller);
        this.Disque = new View(controller);
        this.Cadre.addView(this.Disque, new FrameLayout.LayoutParams(0, 0));

        this.Numero = new NewTextView(controller);
        this.Numero.setGravity(Gravity.CENTER);
        this.Numero.setTextColor(Color.BLACK);
        this.Numero.setTextSize(TypedValue.COMPLEX_UNIT_PX, Function.convertDp2Px(12));
        this.Numero.setPadding(0, 0, 0, 0);
        this.Cadre.addView(this.Numero, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        masqueGraphique.Grille.addView(this.Cadre, new FrameLayout.LayoutParams(0, 0));

        if (Database.getInstance().projet != null) {
            this.Cadre.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    return onTouchAlveole(view, event);
                }
            });
        }

        refresh();
    }

    public Alveole getAlveole() {
        return this.MasqueGraphique.MasqueForm.masque.getAlveoles()[this.Index];
    }

    /**
     * Places and redraws the view from the alvéole's current data.
     */
    public void refresh() {
        Alveole alveole = getAlveole();
        AlveoleDetail detail = alveole.getAlveoleDetail();
        Diametre diametre = detail.getDiametre();

        FrameLayout.LayoutParams cadreParams = (FrameLayout.LayoutParams) this.Cadre.getLayoutParams();
        cadreParams.width = MasqueGraphique.toPx(diametre.Cadre);
        cadreParams.height = MasqueGraphique.toPx(diametre.Cadre);
        cadreParams.leftMargin = MasqueGraphique.toPx(alveole.X);
        cadreParams.topMargin = MasqueGraphique.toPx(alveole.Y);
        this.Cadre.setLayoutParams(cadreParams);

        FrameLayout.LayoutParams disqueParams = (FrameLayout.LayoutParams) this.Disque.getLayoutParams();
        disqueParams.width = MasqueGraphique.toPx(diametre.largeur);
        disqueParams.height = MasqueGraphique.toPx(diametre.largeur);
        disqueParams.leftMargin = MasqueGraphique.toPx(diametre.Padding);
        disqueParams.topMargin = MasqueGraphique.toPx(diametre.Padding);
        this.Disque.setLayoutParams(disqueParams);

        GradientDrawable forme = new GradientDrawable();
        forme.setShape(GradientDrawable.RECTANGLE);
        forme.setCornerRadius(MasqueGraphique.toPx(diametre.BorderRadius));
        if (detail.Aiguille == 1) {
            forme.setColor(this.Cadre.getResources().getColor(R.color.bgColor_aiguille));
        } else if (detail.Etat == 1) {
            forme.setColor(COULEUR_OCCUPEE);
        } else {
            forme.setColor(Color.WHITE);
        }
        if (this.Colision) {
            forme.setStroke(Function.convertDp2Px(3), COULEUR_COLISION);
        } else if (detail.Couleur >= 1 && detail.Couleur <= COULEURS_LIAISON.length) {
            forme.setStroke(Function.convertDp2Px(3), COULEURS_LIAISON[detail.Couleur - 1]);
        } else {
            forme.setStroke(Math.max(1, Function.convertDp2Px(1)), Color.BLACK);
        }
        this.Disque.setBackground(forme);

        this.Numero.setText(String.valueOf(this.Index + 1));
    }

    /**
     * A tap opens the form; a drag follows the finger and drops the alvéole on the nearest cell,
     * kept inside the grid.
     */
    private boolean onTouchAlveole(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.DownX = event.getRawX();
                this.DownY = event.getRawY();
                this.Deplacement = false;
                // The scroll views must not take the drag
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - this.DownX;
                float dy = event.getRawY() - this.DownY;
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    this.Deplacement = true;
                }
                if (this.Deplacement) {
                    view.setTranslationX(dx);
                    view.setTranslationY(dy);
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                float dx = event.getRawX() - this.DownX;
                float dy = event.getRawY() - this.DownY;
                view.setTranslationX(0);
                view.setTranslationY(0);
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (this.Deplacement || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    deposer(dx, dy);
                } else {
                    ouvrirFormulaire();
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                view.setTranslationX(0);
                view.setTranslationY(0);
                return true;
            default:
                return true;
        }
    }

    /**
     * Moves the alvéole by (dx, dy) pixels, rounded to whole cells.
     */
    private void deposer(float dx, float dy) {
        Alveole alveole = getAlveole();
        int cadre = alveole.getAlveoleDetail().getDiametre().Cadre;
        int x = alveole.X + Math.round(dx / Function.FinalDensity / MasqueGraphique.CASE) * MasqueGraphique.CASE;
        int y = alveole.Y + Math.round(dy / Function.FinalDensity / MasqueGraphique.CASE) * MasqueGraphique.CASE;
        int xMax = Math.max(0, this.MasqueGraphique.getMasque().BlocX * MasqueGraphique.CASE - cadre);
        int yMax = Math.max(0, this.MasqueGraphique.getMasque().BlocY * MasqueGraphique.CASE - cadre);
        x = Math.max(0, Math.min(x, xMax));
        y = Math.max(0, Math.min(y, yMax));
        if (x != alveole.X || y != alveole.Y) {
            this.MasqueGraphique.moveAlveole(this, x, y);
        }
    }

    public void ouvrirFormulaire() {
        Database database = Database.getInstance();
        new AlveoleForm(this).show(database.support.toString() + " > "
                + this.MasqueGraphique.getMasque().toString(database.support) + " > Alvéole N°" + (this.Index + 1));
    }
}
