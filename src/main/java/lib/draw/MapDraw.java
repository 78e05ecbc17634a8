package lib.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import java.io.ByteArrayOutputStream;

import utils.Function;

/**
 * Drawing over the crit map: attaches itself into R.id.crit_draw_container (laid over the map and
 * sized like it), starts from the crit's drawing and hands the whole drawing back as a base64 PNG
 * after each change. Without a tool chosen, touches go through to the map.
 */
public class MapDraw extends DrawImage {

    /**
     * Receives the new drawing (base64 PNG) after each stroke or clear.
     */
    public interface OnUpdate {
        void onDrawUpdate(String img);
    }

    public RelativeLayout Layout;
    public LinearLayout Outils;
    private OnUpdate onUpdate;

    /**
     * draw64 is the saved drawing, "" when there is none. The container must have a fixed width
     * and height in its layout (the map's size); the image keeps that size in dp.
     */
    public MapDraw(ControllerActivity Controller, String draw64, OnUpdate onUpdate) {
        super(Controller, tailleConteneur(Controller, true), tailleConteneur(Controller, false),
                Function.convertPx2Dp(tailleConteneur(Controller, true)), Function.convertPx2Dp(tailleConteneur(Controller, false)));
        this.onUpdate = onUpdate;
        this.Layout = (RelativeLayout) Controller.findViewById(R.id.crit_draw_container);

        if (draw64 != null && !draw64.equals("")) {
            byte[] octets = Base64.decode(draw64, Base64.DEFAULT);
            setOriginalDraw(BitmapFactory.decodeByteArray(octets, 0, octets.length));
        }
        show(null);
    }

    private static int tailleConteneur(ControllerActivity Controller, boolean largeur) {
        LayoutParams params = Controller.findViewById(R.id.crit_draw_container).getLayoutParams();
        return largeur ? params.width : params.height;
    }

    /**
     * Puts the two drawing layers over the whole container and the tool column in its top-left
     * corner. The overlay has no title.
     */
    public DrawImage show(String Titre) {
        int tmpSize = Function.convertDp2Px(50);

        Layout.addView(getImageViewDraw(), new RelativeLayout.LayoutParams(getLayoutWidth(), getLayoutHeight()));
        Layout.addView(getCanvasView(), new RelativeLayout.LayoutParams(getLayoutWidth(), getLayoutHeight()));

        Outils = new LinearLayout(Controller);
        Outils.setOrientation(LinearLayout.VERTICAL);
        Outils.setBackgroundColor(0xffcdcdcd);
        Outils.addView(getArrowTool(), tmpSize, tmpSize);
        Outils.addView(getSquareTool(), tmpSize, tmpSize);
        Outils.addView(getClearTool(), tmpSize, tmpSize);
        Layout.addView(Outils, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    public DrawImage dismiss() {
        Layout.removeView(getImageViewDraw());
        Layout.removeView(getCanvasView());
        Layout.removeView(Outils);
        return this;
    }

    @Override
    protected void onDrawChange() {
        ByteArrayOutputStream flux = new ByteArrayOutputStream();
        getDraw().compress(Bitmap.CompressFormat.PNG, 100, flux);
        onUpdate.onDrawUpdate(Base64.encodeToString(flux.toByteArray(), Base64.DEFAULT));
    }
}
