package lib.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;

import lib.style.SizeDpToPxConverter;

/**
 * Button whose sizes given in dp in its XML are scaled to the screen, as NewSpinner does.
 */
public class NewButton extends Button {

    /**
     * Sizes read from the XML attributes, copied onto the layout params at the first measure pass
     * and then cleared. Null when the view is built from code.
     */
    private MarginLayoutParams LayoutParams;

    public NewButton(Context context) {
        super(context);
    }

    public NewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutParams = SizeDpToPxConverter.readLayout(this, context, attrs);
    }

    public NewButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutParams = SizeDpToPxConverter.readLayout(this, context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (LayoutParams != null && getLayoutParams() != null) {
            int[] specs = SizeDpToPxConverter.applyLayout(this, LayoutParams, widthMeasureSpec, heightMeasureSpec);
            LayoutParams = null;
            widthMeasureSpec = specs[0];
            heightMeasureSpec = specs[1];
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
