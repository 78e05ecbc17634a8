/*
 * Builds the drawing editor shown over a photo: a tool column on the left, a fixed-size frame
 * stacking the photo, the previous drawing and the live canvas, and a Retour/Valider bar below.
 * The constructor assembles the whole view tree and loads any existing photo and drawing files
 * named after the ImgView id. show then wraps that tree in a titled Dialog, and dismiss closes it.
 * Valider hands the result of getDraw to the ImgView before closing.
 */
package lib.draw;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import java.io.File;

import lib.form.ImgView;
import lib.form.NewButton;
import lib.form.NewRelativeLayout;
import lib.form.NewTextView;

import utils.Function;

public class PhotoDraw extends DrawImage {

	public ImgView ImgView;
	public LinearLayout Layout;
	public Dialog Dialog;
	public NewRelativeLayout ImageCadre;
	
	/**
	 * The frame is the image size scaled by this factor, giving layoutWidth 576 and layoutHeight
	 * 432 (480*1.2 and 360*1.2, in dp until converted).
	 */
	private static final float coefZoom = 1.2f;
	private static final int imgWidth = 480; 
	private static final int imgHeight = 360;
	private static final int layoutWidth = Math.round(imgWidth*coefZoom);
	private static final int layoutHeight = Math.round(imgHeight*coefZoom);
	
	
	
	
	public PhotoDraw(ImgView ImgView) {
		
		// The superclass receives the frame size converted from dp to pixels and the unscaled
		// 480x360 image size.
		super(ImgView.Controller, Function.convertDp2Px(layoutWidth), Function.convertDp2Px(layoutHeight), imgWidth, imgHeight);
		this.ImgView = ImgView;
		int tmpPadding = Function.convertDp2Px(10);
		int tmpSize = Function.convertDp2Px(50);
		LinearLayout Row;
		LinearLayout Col;
		
		/* fenêtre entière */
		Layout = new LinearLayout(Controller);
		Layout.setOrientation(LinearLayout.VERTICAL);
			
			/* Ligne */
			Row = new LinearLayout(Controller);
			Row.setOrientation(LinearLayout.HORIZONTAL);
				
				/* Colonne 1 */
				Col = new LinearLayout(Controller);
				Col.setOrientation(LinearLayout.VERTICAL);
				Col.setBackgroundColor(0xffcdcdcd);
					// The tool buttons come from the superclass and are stacked as 50 dp squares
					// in a grey column.
					Col.addView(getArrowTool(), 			tmpSize, tmpSize);
					Col.addView(getSquareTool(), 			tmpSize, tmpSize);
					Col.addView(getClearTool(), 			tmpSize, tmpSize);
				Row.addView(Col , 				tmpSize, LayoutParams.MATCH_PARENT);
			
				/* Colonne 2 */
				Col = new LinearLayout(Controller);
				Col.setOrientation(LinearLayout.HORIZONTAL);
				Col.setGravity(Gravity.CENTER);

					ImageCadre = new NewRelativeLayout(Controller);
					ImageCadre.setBackgroundResource(R.drawable.img_layout);
					// The frame is sized with getLayoutWidth and getLayoutHeight, the same values
					// used for the overlay and canvas added to it at the end.
					Col.addView(ImageCadre, getLayoutWidth(), getLayoutHeight());
				Row.addView(Col, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				
			Layout.addView(Row , 		LayoutParams.MATCH_PARENT,	Function.convertDp2Px(490));
		
			// Weight 1/2 against the menu's weight sum of 1 gives each of the two button columns
			// half the bar width; the same params object serves both.
			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, (float)1/(float)2);
			/* Boutons */
			LinearLayout menuLayout = new LinearLayout(Controller);
			menuLayout.setOrientation(LinearLayout.HORIZONTAL);
			menuLayout.setBackgroundColor(0xffdddddd);
			menuLayout.setWeightSum(1f);
			menuLayout.setGravity(Gravity.CENTER);
			menuLayout.setPadding(tmpPadding, 0, tmpPadding, 0);
				/* Retour */
				Col = new LinearLayout(Controller);
				Col.setOrientation(LinearLayout.HORIZONTAL);
				Col.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				NewButton Button = (NewButton) Controller.getLayoutInflater().inflate(R.layout.new_button, null);
				Button.setText("Retour");
					Button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) { dismiss(); } 
					});
					Col.addView(Button);
				menuLayout.addView(Col, buttonLayoutParams );
				
				/* Valider */
				Col = new LinearLayout(Controller);
				Col.setOrientation(LinearLayout.HORIZONTAL);
				Col.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					Button = (NewButton) Controller.getLayoutInflater().inflate(R.layout.new_button, null);
					Button.setText("Valider");
					Button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) { valider(); } 
					});
					Col.addView(Button);
				menuLayout.addView(Col, buttonLayoutParams );
				
			Layout.addView(menuLayout , 	LayoutParams.MATCH_PARENT, Function.convertDp2Px(70));
			
			// This default placement covers the whole frame. It is kept when there is no photo or
			// its file is missing, so the empty ImageView still fills the frame.
			RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(getLayoutWidth(),getLayoutHeight());
			
			/* Image */
			ImageView CurrentImage;
			CurrentImage = new ImageView(Controller);
			if(ImgView.isPhoto){
				
				// The photo is looked up as storage directory + id + ".jpg"; a missing file leaves
				// CurrentImage empty instead of failing.
				String ImgFilePath = ControllerActivity.getStorageDirectory() + ImgView.id + ".jpg"; 
				File ImgFile = new File(ImgFilePath);
				if (ImgFile.exists()) {
					Bitmap myBitmap = Function.getBitmapWithString(ImgFilePath);
					CurrentImage.setImageBitmap(myBitmap);
					
					// Fits the photo inside the 576x432 dp frame while keeping its aspect ratio,
					// first by width and then by height if the result is too tall, all in integer
					// arithmetic. Example: an 800x600 bitmap gives exactly 576x432. A 600x800
					// bitmap gives a height of 768, which is over 432, so the width becomes
					// 432*600/800=324 and the height 432.
					int newWidth = layoutWidth;
					int newHeight = Math.round(layoutWidth*myBitmap.getHeight()/myBitmap.getWidth());
					
					if(newHeight > layoutHeight) {
						newWidth = Math.round(layoutHeight*myBitmap.getWidth()/myBitmap.getHeight());
						newHeight = layoutHeight;
					}
					
					rllp = new RelativeLayout.LayoutParams(Function.convertDp2Px(newWidth), Function.convertDp2Px(newHeight));
					// Centres the photo horizontally and pins it to the top; in the 324 dp wide
					// case the margin is (576-324)/2 = 126 dp.
					rllp.leftMargin = Function.convertDp2Px((layoutWidth-newWidth)/2);
					rllp.topMargin = 0;
				}
			}
			ImageCadre.addView(CurrentImage, rllp);
			
			// These are fresh full-frame params for the two overlays, since rllp may now hold the
			// photo's reduced size.
			rllp = new RelativeLayout.LayoutParams(getLayoutWidth(),getLayoutHeight());
			rllp.leftMargin = 0;
			rllp.topMargin = 0;
		
			/* Dessin */
			if(ImgView.isDraw){
				
				// An earlier drawing is read from storage directory + id + "-dessin.png" only when
				// the ImgView is flagged as having one and the file exists.
				String DrawFilePath = ControllerActivity.getStorageDirectory() + ImgView.id + "-dessin.png"; 
				File DrawFile = new File(DrawFilePath);
				if (DrawFile.exists()) {
					setOriginalDrawFromFile(DrawFilePath);
				}
			}
			// Order matters: the saved drawing sits over the photo, and the canvas is added last
			// so it is drawn on top and gets touches first.
			ImageCadre.addView(getImageViewDraw(), rllp);
			ImageCadre.addView(getCanvasView(), rllp);
	}
	
	/**
	 * Transmet le dessin au composant image puis ferme le formulaire.
	 */
	public void valider() {
		// Passes the current drawing to the ImgView, then closes the dialog.
		ImgView.newDraw(getDraw());
		dismiss();
	}
	
	/**
	 * Affiche le formulaire
	 */
	public DrawImage show(String Titre) {
		
		LinearLayout.LayoutParams lpMATCH = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpMATCH = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	
		int tmpPadding = Function.convertDp2Px(20);
		
		NewTextView vTitre = new NewTextView(Controller);
		vTitre.setText(Titre);
		vTitre.setTextColor(Controller.getResources().getColor(R.color.white));
		vTitre.setBackgroundResource(R.drawable.title_background);
		vTitre.setPadding(tmpPadding,tmpPadding,tmpPadding,tmpPadding);
		
		LinearLayout ContentLayout = new LinearLayout(Controller);
		ContentLayout.setBackgroundColor( Controller.getResources().getColor(R.color.bgColor)); 
		ContentLayout.setOrientation(LinearLayout.VERTICAL);
		ContentLayout.setFocusable(true);
		ContentLayout.setFocusableInTouchMode(true);
		
		ContentLayout.addView(vTitre, LayoutParams.MATCH_PARENT, Function.convertDp2Px(70));
		ContentLayout.addView(Layout, 	LayoutParams.MATCH_PARENT,	Function.convertDp2Px(650));
	
		/* Fenêtre */
		Dialog = new Dialog(Controller);
		Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Dialog.setContentView(ContentLayout, lpMATCH);
		
		WindowManager.LayoutParams p = new WindowManager.LayoutParams();
		p.copyFrom(Dialog.getWindow().getAttributes());
		// Fixes the window at 860x657 dp converted to pixels, copied over the dialog's default
		// attributes so the others are kept.
		p.width = Function.convertDp2Px(860); 
		p.height = Function.convertDp2Px(657); 
		Dialog.getWindow().setAttributes(p);
		Dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Closing does nothing extra; the drawing is only handed over through valider.
		Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
			}
		});
			
		Dialog.show();
		return this;
    }
	
	/**
	 * Cache le formulaire
	 */
	public DrawImage dismiss() {
		// Dialog is only assigned in show, so show must have run before this is called.
		Dialog.dismiss();
		return this;
	}
	
}
