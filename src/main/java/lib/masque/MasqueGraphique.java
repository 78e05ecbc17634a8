package lib.masque;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.Comparator;

import lib.database.Alveole;
import lib.database.Database;
import lib.database.Masque;

import utils.Function;

/**
 * The drawing of a masque in MasqueForm.LayoutGraphique: a grid of BlocX × BlocY cells of 30
 * units (1 unit = 1 design dp) holding one AlveoleGraphique per alvéole, kept parallel to
 * masque.getAlveoles(). With a projet open, a tap on an empty cell places a new alvéole there.
 */
public class MasqueGraphique {
    /// Côté d'une case, en unités du masque
    public static final int CASE = 30;

    public MasqueForm MasqueForm;
    public AlveoleGraphique[] Alveole;
    /// Contient le fond quadrillé puis les alvéoles, placées par marges
    public FrameLayout Grille;
    public FondGrille Fond;

    public MasqueGraphique(MasqueForm masqueForm) {
        this.MasqueForm = masqueForm;
        Context context = masqueForm.Support.Controller;

        this.Grille = new FrameLayout(context);
        this.Fond = new FondGrille(context);
        this.Grille.addView(this.Fond, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        this.MasqueForm.LayoutGraphique.addView(this.Grille, new LinearLayout.LayoutParams(getLargeurPx(), getHauteurPx()));

        // Une vue par alvéole, à l'index de l'alvéole
        Masque masque = this.MasqueForm.masque;
        this.Alveole = new AlveoleGraphique[masque.getAlveoles().length];
        for (int i = 0; i < this.Alveole.length; i++) {
            this.Alveole[i] = new AlveoleGraphique(i, this);
        }

        // Placing alvéoles only with a projet open
        if (Database.getInstance().projet != null) {
            this.Grille.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        onTapGrille(event.getX(), event.getY());
                    }
                    return true;
                }
            });
        }

        checkAllColision();
    }

    public Masque getMasque() {
        return this.MasqueForm.masque;
    }

    /// Units to pixels
    public static int toPx(int units) {
        return Function.convertDp2Px(units);
    }

    private int getLargeurPx() {
        return toPx(getMasque().BlocX * CASE);
    }

    private int getHauteurPx() {
        return toPx(getMasque().BlocY * CASE);
    }

    /**
     * A tap on a cell that no alvéole covers opens the form of a new alvéole whose top-left corner
     * is that cell's.
     */
    private void onTapGrille(float xPx, float yPx) {
        int x = (int) (xPx / Function.FinalDensity);
        int y = (int) (yPx / Function.FinalDensity);
        if (x < 0 || y < 0 || x >= getMasque().BlocX * CASE || y >= getMasque().BlocY * CASE) {
            return;
        }
        for (Alveole alveole : getMasque().getAlveoles()) {
            int cadre = alveole.getAlveoleDetail().getDiametre().Cadre;
            if (x >= alveole.X && x < alveole.X + cadre && y >= alveole.Y && y < alveole.Y + cadre) {
                return;
            }
        }
        new AlveoleForm(this, (x / CASE) * CASE, (y / CASE) * CASE).show("Nouvelle alvéole - " + getMasque().toString(Database.getInstance().support));
    }

    private void resizeGrille() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.Grille.getLayoutParams();
        params.width = getLargeurPx();
        params.height = getHauteurPx();
        this.Grille.setLayoutParams(params);
        this.Fond.invalidate();
    }

    /**
     * New number of columns; called again with the current value by the spinner's first callback.
     */
    public void ChangeX(int x) {
        getMasque().BlocX = x;
        resizeGrille();
        checkAllColision();
    }

    public void ChangeY(int y) {
        getMasque().BlocY = y;
        resizeGrille();
        checkAllColision();
    }

    /**
     * Empties the masque: every alvéole and its view, then the table.
     */
    public void DeleteAllAlveole() {
        for (AlveoleGraphique alveoleGraphique : this.Alveole) {
            this.Grille.removeView(alveoleGraphique.Cadre);
        }
        this.Alveole = new AlveoleGraphique[0];
        getMasque().alveoles = new Alveole[0];
        this.MasqueForm.refreshTableau();
    }

    /**
     * Appends a new alvéole and its view, then sorts, checks and refreshes the table.
     */
    public void addAlveole(Alveole alveole) {
        Masque masque = getMasque();
        Alveole[] alveoles = Arrays.copyOf(masque.getAlveoles(), masque.getAlveoles().length + 1);
        alveoles[alveoles.length - 1] = alveole;
        masque.alveoles = alveoles;

        this.Alveole = Arrays.copyOf(this.Alveole, this.Alveole.length + 1);
        this.Alveole[this.Alveole.length - 1] = new AlveoleGraphique(this.Alveole.length - 1, this);

        refreshOrder();
        refreshAll();
    }

    /**
     * Removes one alvéole and its view.
     */
    public void removeAlveole(AlveoleGraphique alveoleGraphique) {
        Masque masque = getMasque();
        int index = alveoleGraphique.Index;
        this.Grille.removeView(alveoleGraphique.Cadre);

        Alveole[] alveoles = new Alveole[masque.getAlveoles().length - 1];
        AlveoleGraphique[] graphiques = new AlveoleGraphique[this.Alveole.length - 1];
        for (int i = 0, j = 0; i < this.Alveole.length; i++) {
            if (i != index) {
                alveoles[j] = masque.getAlveoles()[i];
                graphiques[j] = this.Alveole[i];
                j++;
            }
        }
        masque.alveoles = alveoles;
        this.Alveole = graphiques;

        refreshOrder();
        refreshAll();
    }

    /**
     * Moves an alvéole to (x, y), in units.
     */
    public void moveAlveole(AlveoleGraphique alveoleGraphique, int x, int y) {
        Alveole alveole = alveoleGraphique.getAlveole();
        alveole.X = x;
        alveole.Y = y;
        refreshOrder();
        refreshAll();
    }

    /**
     * Sorts the alvéoles row by row (Y then X) with their views, and numbers them from 1 in that
     * order, as the table does.
     */
    public void refreshOrder() {
        final Alveole[] alveoles = getMasque().getAlveoles();
        Integer[] ordre = new Integer[alveoles.length];
        for (int i = 0; i < ordre.length; i++) {
            ordre[i] = i;
        }
        Arrays.sort(ordre, new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                return alveoles[a].compareTo(alveoles[b]);
            }
        });

        Alveole[] triees = new Alveole[alveoles.length];
        AlveoleGraphique[] graphiques = new AlveoleGraphique[alveoles.length];
        for (int i = 0; i < ordre.length; i++) {
            triees[i] = alveoles[ordre[i]];
            triees[i].Numero = i + 1;
            graphiques[i] = this.Alveole[ordre[i]];
            graphiques[i].Index = i;
        }
        getMasque().alveoles = triees;
        this.Alveole = graphiques;

        for (AlveoleGraphique alveoleGraphique : this.Alveole) {
            alveoleGraphique.refresh();
        }
    }

    /**
     * Marks the alvéoles whose frame leaves the grid or overlaps another frame, and redraws
     * them all.
     */
    public void checkAllColision() {
        Masque masque = getMasque();
        Alveole[] alveoles = masque.getAlveoles();

        for (int i = 0; i < this.Alveole.length; i++) {
            Alveole a = alveoles[i];
            int cadre = a.getAlveoleDetail().getDiametre().Cadre;
            this.Alveole[i].Colision = a.X < 0 || a.Y < 0
                    || a.X + cadre > masque.BlocX * CASE
                    || a.Y + cadre > masque.BlocY * CASE;
        }

        for (int i = 0; i < this.Alveole.length; i++) {
            Alveole a = alveoles[i];
            int cadreA = a.getAlveoleDetail().getDiametre().Cadre;
            for (int j = i + 1; j < this.Alveole.length; j++) {
                Alveole b = alveoles[j];
                int cadreB = b.getAlveoleDetail().getDiametre().Cadre;
                if (a.X < b.X + cadreB && b.X < a.X + cadreA && a.Y < b.Y + cadreB && b.Y < a.Y + cadreA) {
                    this.Alveole[i].Colision = true;
                    this.Alveole[j].Colision = true;
                }
            }
        }

        for (AlveoleGraphique alveoleGraphique : this.Alveole) {
            alveoleGraphique.refresh();
        }
    }

    /**
     * Rebuilds the table (which computes Etat, Occupation and Couleur) and redraws the alvéoles.
     */
    public void refreshAll() {
        this.MasqueForm.refreshTableau();
        checkAllColision();
    }

    /**
     * The grid: white cells with grey lines every 30 units and a dark border.
     */
    public class FondGrille extends View {
        private final Paint Trait = new Paint();

        public FondGrille(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Masque masque = getMasque();
            int largeur = toPx(masque.BlocX * CASE);
            int hauteur = toPx(masque.BlocY * CASE);

            Trait.setColor(Color.LTGRAY);
            Trait.setStrokeWidth(1);
            for (int i = 1; i < masque.BlocX; i++) {
                canvas.drawLine(toPx(i * CASE), 0, toPx(i * CASE), hauteur, Trait);
            }
            for (int i = 1; i < masque.BlocY; i++) {
                canvas.drawLine(0, toPx(i * CASE), largeur, toPx(i * CASE), Trait);
            }

            Trait.setColor(Color.DKGRAY);
            Trait.setStrokeWidth(toPx(2));
            Trait.setStyle(Paint.Style.STROKE);
            canvas.drawRect(0, 0, largeur, hauteur, Trait);
            Trait.setStyle(Paint.Style.FILL);
        }
    }
}
