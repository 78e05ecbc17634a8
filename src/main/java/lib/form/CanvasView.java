package lib.form;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import valraro.netcom.software.ControllerActivity;

/**
 * View that shows a bitmap the caller draws into (the rosace, the drawing layers). The bitmap is
 * stretched over the whole view; setInvalidate redraws it after a change.
 */
public class CanvasView extends View {

    private Bitmap bitmap;
    private Paint paint;
    private Rect cadre = new Rect();

    public CanvasView(ControllerActivity Controller, Bitmap bitmap) {
        super(Controller);
        this.bitmap = bitmap;
        // Filtering smooths the bitmap when the view is not exactly its size.
        this.paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setInvalidate() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        cadre.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(bitmap, null, cadre, paint);
    }
}
