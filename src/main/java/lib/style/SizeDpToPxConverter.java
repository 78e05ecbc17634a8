package lib.style;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;

import utils.Function;

/**
 * Reads the sizes of a view's XML attributes and scales those given in dp with
 * Function.convertDp2Px, so that layouts drawn for 1280 dp fill any screen width. The result holds
 * width, height, minimum width, minimum height, padding left, right, top, bottom, then margin left,
 * right, top, bottom; -1 where the attribute is absent or not in dp.
 */
public class SizeDpToPxConverter {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private static final String[] ATTRIBUTES = {
            "layout_width", "layout_height", "minWidth", "minHeight",
            "paddingLeft", "paddingRight", "paddingTop", "paddingBottom",
            "layout_marginLeft", "layout_marginRight", "layout_marginTop", "layout_marginBottom"};

    public static int[] updateSize(Context context, AttributeSet attrs) {
        int[] values = new int[ATTRIBUTES.length];
        int padding = toPx(attrs.getAttributeValue(ANDROID, "padding"));
        int margin = toPx(attrs.getAttributeValue(ANDROID, "layout_margin"));
        for (int i = 0; i < ATTRIBUTES.length; i++) {
            values[i] = toPx(attrs.getAttributeValue(ANDROID, ATTRIBUTES[i]));
            // A side left out takes the value given for all four sides
            if (values[i] < 0 && i >= 4 && i < 8)
                values[i] = padding;
            if (values[i] < 0 && i >= 8)
                values[i] = margin;
        }
        return values;
    }

    /// "12.0dip" ou "12dp" -> pixels ; -1 pour toute autre valeur
    private static int toPx(String value) {
        if (value == null)
            return -1;
        String number;
        if (value.endsWith("dip"))
            number = value.substring(0, value.length() - 3);
        else if (value.endsWith("dp"))
            number = value.substring(0, value.length() - 2);
        else
            return -1;
        try {
            return Function.convertDp2Px(Math.round(Float.parseFloat(number)));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * For the lib.form views: sets the minimum size and the padding given in dp now, and returns
     * the size and margins to copy onto the parent's layout params at the first measure
     * (applyLayout), when they are known.
     */
    public static MarginLayoutParams readLayout(View view, Context context, AttributeSet attrs) {
        MarginLayoutParams layout = new MarginLayoutParams(context, attrs);
        int[] v = updateSize(context, attrs);
        if (v[0] >= 0)
            layout.width = v[0];
        if (v[1] >= 0)
            layout.height = v[1];
        if (v[2] >= 0)
            view.setMinimumWidth(v[2]);
        if (v[3] >= 0)
            view.setMinimumHeight(v[3]);
        // Padding given in dp replaces the style's; the other sides keep theirs
        view.setPadding(v[4] >= 0 ? v[4] : view.getPaddingLeft(), v[6] >= 0 ? v[6] : view.getPaddingTop(),
                v[5] >= 0 ? v[5] : view.getPaddingRight(), v[7] >= 0 ? v[7] : view.getPaddingBottom());
        layout.setMargins(Math.max(v[8], 0), Math.max(v[10], 0), Math.max(v[9], 0), Math.max(v[11], 0));
        return layout;
    }

    /**
     * Copies the XML sizes read by readLayout onto the view's layout params and returns the width
     * and height measure specs to use for this pass.
     */
    public static int[] applyLayout(View view, MarginLayoutParams layout, int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p instanceof MarginLayoutParams)
            ((MarginLayoutParams) p).setMargins(layout.leftMargin, layout.topMargin, layout.rightMargin, layout.bottomMargin);
        p.width = layout.width;
        p.height = layout.height;
        if (layout.width > 0)
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(layout.width, MeasureSpec.EXACTLY);
        if (layout.height > 0)
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(layout.height, MeasureSpec.EXACTLY);
        view.setLayoutParams(p);
        return new int[]{widthMeasureSpec, heightMeasureSpec};
    }
}
