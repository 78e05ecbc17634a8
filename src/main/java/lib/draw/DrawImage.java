package lib.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import valraro.netcom.software.ControllerActivity;

import java.util.ArrayList;

import lib.form.CanvasView;

import utils.Function;

/**
 * Drawing surface shared by the photo drawing dialog (PhotoDraw) and the crit map overlay
 * (MapDraw): three tools (arrow, rectangle, clear), a lower layer showing the drawing saved
 * earlier and a touch layer on top where the strokes are dragged. The subclass lays the views
 * out. Strokes are kept in layout pixels; getDraw renders both layers at the image size.
 */
public abstract class DrawImage {

    public ControllerActivity Controller;

    private static final int OUTIL_AUCUN = 0;
    private static final int OUTIL_FLECHE = 1;
    private static final int OUTIL_RECTANGLE = 2;
    private static final int COULEUR_TRAIT = 0xFFFF0000;
    private static final int COULEUR_OUTIL = 0xFF333333;
    private static final int COULEUR_OUTIL_ACTIF = 0xFF9DB6D6;

    private int layoutWidth, layoutHeight, imgWidth, imgHeight;
    private int outil = OUTIL_AUCUN;
    // Each stroke is {tool, x1, y1, x2, y2} in layout pixels.
    private ArrayList<float[]> formes = new ArrayList<float[]>();
    private float[] formeEnCours = null;
    private Bitmap original = null;
    private Bitmap traits;
    private Canvas canvasTraits;
    private Paint paintTrait;
    private CanvasView canvasView;
    private ImageView imageViewDraw;
    private ImageView arrowTool, squareTool, clearTool;

    /**
     * layoutWidth and layoutHeight are the on-screen size in px; imgWidth and imgHeight the size
     * of the bitmap getDraw returns.
     */
    public DrawImage(ControllerActivity Controller, int layoutWidth, int layoutHeight, int imgWidth, int imgHeight) {
        this.Controller = Controller;
        this.layoutWidth = layoutWidth;
        this.layoutHeight = layoutHeight;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;

        paintTrait = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTrait.setColor(COULEUR_TRAIT);
        paintTrait.setStyle(Paint.Style.STROKE);
        paintTrait.setStrokeCap(Paint.Cap.ROUND);
        paintTrait.setStrokeWidth(Function.convertDp2Px(4));

        /* Couche du dessin d'origine */
        imageViewDraw = new ImageView(Controller);
        imageViewDraw.setScaleType(ImageView.ScaleType.FIT_XY);

        /* Couche des traits, qui recoit les touchers */
        traits = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888);
        canvasTraits = new Canvas(traits);
        canvasView = new CanvasView(Controller, traits);
        canvasView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchDraw(v, event);
            }
        });

        /* Outils */
        arrowTool = newTool("Flèche", iconeOutil(OUTIL_FLECHE));
        arrowTool.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { choisirOutil(OUTIL_FLECHE); }
        });
        squareTool = newTool("Rectangle", iconeOutil(OUTIL_RECTANGLE));
        squareTool.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { choisirOutil(OUTIL_RECTANGLE); }
        });
        clearTool = newTool("Effacer", null);
        clearTool.setImageResource(android.R.drawable.ic_menu_delete);
        clearTool.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { effacer(); }
        });
    }

    public View getArrowTool() {
        return arrowTool;
    }

    public View getSquareTool() {
        return squareTool;
    }

    public View getClearTool() {
        return clearTool;
    }

    public int getLayoutWidth() {
        return layoutWidth;
    }

    public int getLayoutHeight() {
        return layoutHeight;
    }

    /**
     * The lower layer: the drawing saved earlier, stretched over the layout.
     */
    public View getImageViewDraw() {
        return imageViewDraw;
    }

    /**
     * The touch layer, to be added last so that it lies on top.
     */
    public View getCanvasView() {
        return canvasView;
    }

    /**
     * Loads a drawing saved earlier (a PNG file) into the lower layer.
     */
    public void setOriginalDrawFromFile(String path) {
        setOriginalDraw(Function.getBitmapWithString(path));
    }

    protected void setOriginalDraw(Bitmap bitmap) {
        original = bitmap;
        imageViewDraw.setImageBitmap(bitmap);
    }

    /**
     * The whole drawing at imgWidth x imgHeight: the earlier drawing, then the new strokes.
     */
    public Bitmap getDraw() {
        Bitmap dessin = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dessin);
        Rect cadre = new Rect(0, 0, imgWidth, imgHeight);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (original != null) {
            canvas.drawBitmap(original, null, cadre, paint);
        }
        canvas.drawBitmap(traits, null, cadre, paint);
        return dessin;
    }

    /**
     * Shows the drawing surface (a dialog, or an overlay attached to the screen).
     */
    public abstract DrawImage show(String Titre);

    /**
     * Takes the drawing surface off the screen.
     */
    public abstract DrawImage dismiss();

    /**
     * Called after each finished stroke and after a clear. Does nothing here.
     */
    protected void onDrawChange() {
    }

    /**
     * A tap on the active tool puts it down again; without a tool the touches go through to the
     * views below.
     */
    private void choisirOutil(int nouvelOutil) {
        outil = (outil == nouvelOutil) ? OUTIL_AUCUN : nouvelOutil;
        arrowTool.setSelected(outil == OUTIL_FLECHE);
        arrowTool.setBackgroundColor(outil == OUTIL_FLECHE ? COULEUR_OUTIL_ACTIF : Color.TRANSPARENT);
        squareTool.setSelected(outil == OUTIL_RECTANGLE);
        squareTool.setBackgroundColor(outil == OUTIL_RECTANGLE ? COULEUR_OUTIL_ACTIF : Color.TRANSPARENT);
    }

    /**
     * Wipes the strokes and the earlier drawing.
     */
    private void effacer() {
        formes.clear();
        formeEnCours = null;
        setOriginalDraw(null);
        redessiner();
        onDrawChange();
    }

    private boolean onTouchDraw(View v, MotionEvent event) {
        if (outil == OUTIL_AUCUN) {
            return false;
        }
        float x = Math.max(0, Math.min(layoutWidth, event.getX()));
        float y = Math.max(0, Math.min(layoutHeight, event.getY()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                formeEnCours = new float[]{outil, x, y, x, y};
                // Keeps a scrolling parent from taking the drag.
                if (v.getParent() != null) v.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (formeEnCours == null) break;
                formeEnCours[3] = x;
                formeEnCours[4] = y;
                redessiner();
                break;
            case MotionEvent.ACTION_UP:
                if (formeEnCours == null) break;
                formeEnCours[3] = x;
                formeEnCours[4] = y;
                // A tap without a drag draws nothing.
                boolean trace = formeEnCours[1] != x || formeEnCours[2] != y;
                if (trace) formes.add(formeEnCours);
                formeEnCours = null;
                redessiner();
                if (trace) onDrawChange();
                break;
            case MotionEvent.ACTION_CANCEL:
                formeEnCours = null;
                redessiner();
                break;
        }
        return true;
    }

    private void redessiner() {
        traits.eraseColor(Color.TRANSPARENT);
        for (float[] forme : formes) {
            dessiner(canvasTraits, forme, paintTrait, Function.convertDp2Px(20));
        }
        if (formeEnCours != null) {
            dessiner(canvasTraits, formeEnCours, paintTrait, Function.convertDp2Px(20));
        }
        canvasView.setInvalidate();
    }

    /**
     * Arrow: the line and two strokes of the head at 30 degrees on each side. Rectangle: the
     * outline between the two corners.
     */
    private static void dessiner(Canvas canvas, float[] forme, Paint paint, float longueurPointe) {
        float x1 = forme[1], y1 = forme[2], x2 = forme[3], y2 = forme[4];
        if ((int) forme[0] == OUTIL_FLECHE) {
            canvas.drawLine(x1, y1, x2, y2, paint);
            double angle = Math.atan2(y2 - y1, x2 - x1);
            for (double cote : new double[]{-Math.PI / 6, Math.PI / 6}) {
                float px = (float) (x2 - longueurPointe * Math.cos(angle + cote));
                float py = (float) (y2 - longueurPointe * Math.sin(angle + cote));
                canvas.drawLine(x2, y2, px, py, paint);
            }
        } else {
            canvas.drawRect(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), paint);
        }
    }

    private ImageView newTool(String nom, Bitmap icone) {
        ImageView tool = new ImageView(Controller);
        tool.setContentDescription(nom);
        tool.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int padding = Function.convertDp2Px(5);
        tool.setPadding(padding, padding, padding, padding);
        if (icone != null) tool.setImageBitmap(icone);
        return tool;
    }

    /**
     * Icon of a drawing tool, drawn with the same routine as the strokes.
     */
    private static Bitmap iconeOutil(int type) {
        int taille = Function.convertDp2Px(40);
        Bitmap icone = Bitmap.createBitmap(taille, taille, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(COULEUR_OUTIL);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(Math.max(1, Function.convertDp2Px(3)));
        float a = taille * 0.2f, b = taille * 0.8f;
        float[] forme = (type == OUTIL_FLECHE) ? new float[]{type, a, b, b, a} : new float[]{type, a, a + taille * 0.1f, b, b - taille * 0.1f};
        dessiner(new Canvas(icone), forme, paint, taille * 0.3f);
        return icone;
    }
}
