/*
 * Items are collected in one vertical LinearLayout as addItem is called, and addItem returns this
 * so calls can be chained before show. show builds a new Dialog around them, with a title bar
 * above a ScrollView. Each item's click closes the dialog first and then calls the caller's
 * listener, passing it the item row as the view.
 */
package lib.form;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import utils.Function;

/**
 * A dialog listing choices, each an icon and a label. A tap on a choice closes the list, then runs
 * its listener.
 */
public class ListingView {

    private ControllerActivity Controller;
    /**
     * Dialog stays null until show runs; dismiss checks for that, so calling it earlier does
     * nothing.
     */
    private Dialog Dialog;
    private LinearLayout Items;

    public ListingView(ControllerActivity Controller) {
        this.Controller = Controller;
        this.Items = new LinearLayout(Controller);
        this.Items.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * icon is a drawable resource id. listener is final because the anonymous click handler
     * captures it.
     */
    public ListingView addItem(String label, int icon, final View.OnClickListener listener) {
        int padding = Function.convertDp2Px(15);

        LinearLayout item = new LinearLayout(Controller);
        item.setOrientation(LinearLayout.HORIZONTAL);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setBackgroundResource(R.drawable.list_view);
        item.setPadding(padding, padding, padding, padding);

        ImageView image = new ImageView(Controller);
        image.setImageResource(icon);
        // The icon is always drawn in a 50 dp square, whatever the drawable's own size.
        item.addView(image, Function.convertDp2Px(50), Function.convertDp2Px(50));

        NewTextView text = new NewTextView(Controller);
        text.setText(label);
        text.setPadding(padding, 0, padding, 0);
        item.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        item.setClickable(true);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, so the listener already sees the
                // list as closed.
                dismiss();
                listener.onClick(v);
            }
        });
        this.Items.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public ListingView show(String title) {
        int padding = Function.convertDp2Px(20);

        Dialog = new Dialog(Controller);
        // The platform requires window features to be requested before setContentView. The title
        // is drawn by textTitle instead.
        Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout container = new LinearLayout(Controller);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor));

        NewTextView textTitle = new NewTextView(Controller);
        textTitle.setText(title);
        textTitle.setBackgroundResource(R.drawable.title_background);
        textTitle.setTextColor(Controller.getResources().getColor(R.color.white));
        textTitle.setPadding(padding, padding, padding, padding);
        container.addView(textTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(Controller);
        // Items filled by earlier addItem calls go inside the ScrollView, so a long list scrolls
        // within the dialog.
        scroll.addView(Items);
        container.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Dialog.setContentView(container);
        Dialog.show();
        return this;
    }

    /// Ferme la liste ; sans effet si elle est déjà fermée
    public void dismiss() {
        if (Dialog != null && Dialog.isShowing())
            Dialog.dismiss();
    }
}
