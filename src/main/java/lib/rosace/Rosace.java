package lib.rosace;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.view.MotionEvent;
import android.view.View;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;
import valraro.netcom.software.activities.supports.form.SupportFormActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import lib.database.Aerien;
import lib.database.Database;
import lib.form.CanvasView;
import lib.form.ListingView;
import lib.form.NewLinearLayout;

import utils.Function;

/**
 * Compass dial for a support's aerials. It draws one numbered arrow per aerial onto a bitmap,
 * exports the bitmap as rosace.png, and lets the user add or re-aim aerials by tapping.
 */
public class Rosace
{
	// Constructeur
	public Canvas Canvas;
	public CanvasView CanvasView;
	public SupportFormActivity Support;
	public ListingView Dialog;
	public NewLinearLayout LinearLayout;
	public RosaceArrow[] Arrow = new RosaceArrow[0];
	public ControllerActivity Controller;
	public int[] Size = new int[]{0,0};
	public int[] Center = new int[]{0,0};
	public float longueurPixelFleche = 145;
	public float longueurPixelNumber = 175;
	/**
	 * About 1.207, so labels sit 175 dp from the center, 30 dp beyond the 145 dp arrow tip.
	 */
	public float coeffNumber = longueurPixelNumber/longueurPixelFleche;
	
	public Rosace(SupportFormActivity leSupport, NewLinearLayout leLinearLayout)
	{
		Database database = Database.getInstance();
		Support = leSupport;
		Controller = Support.Controller;
		LinearLayout = leLinearLayout;
		// Size and Center are in dp, with Center at {240, 220}. Arrow coordinates use this unit
		// until drawing converts them to px.
		Size = new int[]{480,440};
		Center = new int[]{Math.round(Size[0]/2),Math.round(Size[1]/2)};
		
		// Background rosace :
		refreshBackground();

		// The bitmap is sized in px, so every Canvas coordinate must go through convertDp2Px.
		Bitmap canvasBitmap = Bitmap.createBitmap(Function.convertDp2Px(Size[0]), Function.convertDp2Px(Size[1]), Bitmap.Config.ARGB_8888);
		CanvasView = new CanvasView(Controller, canvasBitmap);
		Canvas = new Canvas(canvasBitmap);

		// Initialisation condition :		
		for(Aerien aerien : database.support.getAeriens())
		{
			// An arrow is editable only when its aerial has no linked supports. Each call also
			// rewrites rosace.png.
			NewArrowDegres(aerien.Angle, aerien.getSupportsLies().size() == 0);
		}
		
		// L'ensemble :
		LinearLayout.addView(CanvasView, Function.convertDp2Px(Size[0]), Function.convertDp2Px(Size[1]));
		
		// On enleve les event listener si le support n'est pas editable :
		if(database.projet != null)
		{
			// Taps can add or change aerials only while a project is open.
			CanvasView.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View V, MotionEvent event)
				{
					return onTouchRosace(V, event);
				}
			});
		}
		
		// FIN
	}

	/**
	 * Type ids other than 2 to 5 keep the current background. For type 2, the modele's type_1
	 * picks the variant case-insensitively, and unmatched values keep the simple one.
	 */
	public void refreshBackground()
	{
		Database database = Database.getInstance();
		// On refresh la couleur du rapporteur
		switch(database.support.getSupportType().id)
		{
			/* Type simple */
			case 2:
			{	int background_res_rapporteur = R.drawable.rapporteur_simple;
				if(database.support.getPoteauModele() != null)
				{
					if(database.support.getPoteauModele().type_1.equalsIgnoreCase("couple"))
					{
						background_res_rapporteur = R.drawable.rapporteur_couple;
					}
					else if(database.support.getPoteauModele().type_1.equalsIgnoreCase("haubané"))
					{
						background_res_rapporteur = R.drawable.rapporteur_haubane;
					}
					else if(database.support.getPoteauModele().type_1.equalsIgnoreCase("moisé"))
					{
						background_res_rapporteur = R.drawable.rapporteur_moise;
					}
				}
				
				LinearLayout.setBackgroundResource(background_res_rapporteur);
			}	break;
			/* Type Enedis */
			case 3:	{	LinearLayout.setBackgroundResource(R.drawable.rapporteur_enedis);		}	break;
			/* Type Enedis facade */
			case 4:	{	LinearLayout.setBackgroundResource(R.drawable.rapporteur_facade_enedis);	}	break;
			/* Type Enedis BAL */
			case 5:	{	LinearLayout.setBackgroundResource(R.drawable.rapporteur_bal);			}	break;
		}
	}
	
	public void RefreshAnglePoteau()
	{
		// Recuperation du support en cour d'edition via la base de donnees :
		Database database = Database.getInstance();
		
		// The background set by refreshBackground must be a LayerDrawable holding a RotateDrawable
		// with id poteau_icone; otherwise these casts throw.
		LayerDrawable layerDrawable = (LayerDrawable)this.LinearLayout.getBackground();
		RotateDrawable rotateDrawable = (RotateDrawable)layerDrawable.findDrawableByLayerId(R.id.poteau_icone);
		// rotate = 360 - degres
		int angle = 360 - database.support.PoteauOrientationAngle;
		angle = Function.degres0to360(angle);
		// RotateDrawable maps level 0..10000 onto its rotation range. For example, an orientation
		// of 90 gives 360 - 90 = 270, which is level 7500.
		int level = (int)Math.round(10000 * (angle/360.0));
		rotateDrawable.setLevel(level);
		layerDrawable.invalidateSelf();
	}
	
	/* Fonction */
	// Ajout d'une fleche
	public boolean onTouchRosace(View view, MotionEvent event)
	{
		// Quand le doigt est leve :
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			// Position cliquee et angle formé :
			int coodonnees[] = new int[]{Function.convertPx2Dp(Math.round(event.getX())), Function.convertPx2Dp(Math.round(event.getY()))};
			// The touch point is in px and Center in dp, hence the conversion. fromXYToAngle also
			// overwrites coodonnees with the projected point.
			final int angle = fromXYToAngle(coodonnees);
			
			Dialog = new ListingView(Controller);
			Dialog.addItem("Ajouter un aerien", android.R.drawable.ic_menu_add, new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					Support.addAerien(angle);
					Dialog.dismiss();
				}
			});
			// On insere les fleches cliquables :
			for(int i2 = 0; i2 < Arrow.length; i2++)
			{
				final int iteration = i2;
				// Edit entries are listed only for editable arrows. The label n°(i2+1) matches the
				// number drawn on the arrow, and i2 must also be a valid index in
				// Support.AerienForm.
				if(Arrow[i2].Editable)
				{
					Dialog.addItem("Modifier l'aerien n°"+(i2+1), android.R.drawable.ic_menu_edit, new View.OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							// ... ajout de l'angle ...
							Support.AerienForm[iteration].changeAngle(angle);
							
							Dialog.dismiss();
						}
					});
				}
			}
			// puis on affiche :
			Dialog.show("Ajouter/Modifier un aerien");
	    }
		
		// Always returning true consumes ACTION_DOWN, which Android requires before it delivers
		// the later ACTION_UP to this listener.
		return true;
	}
	
	// Supprime un Aerien a l'iteration i
	public Rosace DeleteArrowByPos(int pos)
	{
		// pos must be a valid index. The new array is one shorter, so an empty Arrow throws here.
		RosaceArrow[] ListRosaceArrows = new RosaceArrow[Arrow.length - 1];
		boolean ModificationHasChanged = false;
		for(int i1 = 0,i2 = 0; i1 < Arrow.length; i1++)
		{
			if(i1 != pos)
			{
				ListRosaceArrows[i2] = Arrow[i1];
				// Renumbers the remaining arrows so labels stay 1..n with no gap.
				ListRosaceArrows[i2].Iteration = i2;
				i2++;
			}
			else
			{
				ModificationHasChanged = true;
			}
		}

		if(ModificationHasChanged == false)
		{
			return this;
		}
		
		Arrow = ListRosaceArrows;
		Refresh();
		return this;
	}
	
	// Cette fonction actualise l'image !
	public Rosace RefreshDraw()
	{
		Clear();
		
		for(int i1 = 0; i1 < this.Arrow.length; i1++)
		{
			Arrow[i1].Draw();
		}
		
		// Remplacement de l'image rosace.png :
		Bitmap bitmap = CanvasView.getBitmap();
		// Keeps the centered square whose side is the height; a 480 x 440 px bitmap gets an x
		// offset of 20.
		bitmap = Bitmap.createBitmap(bitmap, Math.round((bitmap.getWidth()-bitmap.getHeight())/2), 0, bitmap.getHeight(), bitmap.getHeight());
		
		// Image carre :
		double longueur = (bitmap.getHeight())/1.1;
		int newLongueur = (int)Math.round(longueur);
		int offset = Math.round((bitmap.getHeight() - newLongueur)/2);
		bitmap = Bitmap.createBitmap(bitmap, offset, offset, newLongueur, newLongueur);
		
		// On resize le tout :
		bitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, true); 
		
		try
		{
			// The file is overwritten on every refresh. A write failure is only logged, and the
			// on-screen canvas is still invalidated.
			String directory_name = ControllerActivity.getStorageDirectory();
	   	   	// Si le repertoire n'existe pas on le cree
	   		File directory = new File(directory_name);
	       	if(!directory.exists())
	       	{
	       		directory.mkdirs();
	       	}
	       	// Cree le fichier qui va contenir l'image de la rosace :
	       	File file = new File(directory_name, "rosace.png");
			// Cree le fichier
	       	if (!file.exists())
	       	{
	       		file.createNewFile();
	       	}
	       	OutputStream stream = new FileOutputStream(file);
	       	try
	       	{
	    		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
	    		stream.flush();
	       	}
	       	finally
	       	{
	    		stream.close();
	       	}
		}
		catch(Exception e1)
		{
			ControllerActivity.createLogFile("Rosace", e1);
			e1.printStackTrace();
		}
		// On refresh
		CanvasView.setInvalidate();
		
		// FIN
		return this;
	}
	
	// Cette fonction genere a surcouche de la fonction ci-dessus :
	public Rosace Refresh()
	{
		RefreshDraw();
		
		return this;
	}
	
	/* Rajoute une fleche et la dessine */
	private Rosace addRosaceArrowArray(RosaceArrow nouvelle)
	{
		RosaceArrow[] TemporaireArrow = new RosaceArrow[this.Arrow.length + 1];
		
		// On parcours tout le tableau :
		for(int i1 = 0; i1 < this.Arrow.length; i1++)
		{
			TemporaireArrow[i1] = Arrow[i1];
		}
		
		// Enfin on ajoute celle que l'on veut :
		TemporaireArrow[this.Arrow.length] = nouvelle;
		// The array is replaced, never resized, so each add copies every arrow.
		this.Arrow = TemporaireArrow;
		
		return this;
	}
	
	public Rosace NewArrowXY(int x, int y, boolean editable)
	{
		int coodonnees[] = new int[]{x, y};
		// x and y are in dp relative to the dial.
		int angle = fromXYToAngle(coodonnees);
		
		// NewArrowDegres numbers the new arrow with the current Arrow.length, which becomes its
		// index. That arrow's own Draw is wiped by the full redraw that follows.
		return NewArrowDegres(angle, editable);
	}
	
	/* Creation d'une fleche */
	public Rosace NewArrowDegres(int angle, boolean editable)
	{
		// stockage de la fleche dans le tableau :
		addRosaceArrowArray(new RosaceArrow(this, Arrow.length).GenerateFromDegres(angle, editable).Draw());
		// actualisation de l'image :
		Refresh();
		// retour :
		return this;
	}
	
	// Update d'une fleche a la position i
	public Rosace UpdateArrowXY(int i, int x, int y, boolean editable)
	{
		int coodonnees[] = new int[]{x, y};
		int angle = fromXYToAngle(coodonnees);
		
		return UpdateArrowDegres(i, angle, editable);
	}
	
	// Update d'une fleche a la position i
	public Rosace UpdateArrowDegres(int i, int angle, boolean editable)
	{
		// Generation :
		Arrow[i].GenerateFromDegres(angle, editable);
		// i must be a valid index. The arrow keeps its Iteration and therefore its number.
		Refresh();
		
		return this;
	}
	
	/* Efface la totalite du Canvas */
	public Rosace Clear()
	{
		// CLEAR mode zeroes every pixel, whatever color is passed.
		Canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		return this;
	}
	
	/* Detruit l'ensemble des fleches */
	public Rosace Reset()
	{
		// Reinstanciation du tableau :
		Arrow = new RosaceArrow[0];
		// On clear la rosace
		Clear();
		
		// The view and rosace.png keep the old arrows until the next Refresh.
		return this;
	}

	// Conversion pour les fleches
	public int fromXYToAngle(int position[])
	{
		// Mesure de la distance entre l'origine et le centre
		double Distance = Math.sqrt(Math.pow((Center[0] - position[0]),2) + Math.pow((Center[1] - position[1]),2));

		// Ratio entre l'ancien et le nouvelle position
		double coefficient = longueurPixelFleche/Distance;
		
		// Mesure des nouveaux carte cartesiens
		int x = (int)Math.round((position[0] - Center[0]) * coefficient);
		int y = (int)Math.round((position[1] - Center[1]) * coefficient);
		
		// Ajout des centres aux nouveaux carte cartesiens
		position[0] = Center[0] + x;
		// The caller's array now holds the point projected onto the 145 dp circle.
		position[1] = Center[1] + y;
		
		// Calcul
		double angle = ( (Math.acos( Math.abs(x) / longueurPixelFleche )) *180 ) /Math.PI;
		
		// En fonction de la position
		if(x < 0 && y <= 0) // Quart 1
		{
			// Angles run counterclockwise from the right, with screen y pointing down. acos alone
			// gives the 0..90 reference angle, so up gives 90, left gives 180 - 0 = 180, and down
			// gives 360 - 90 = 270.
			angle = 180 - angle;
		}
		else if(x < 0 && y > 0) // Quart 2
		{
			angle = 180 + angle;
		}
		else if(x >= 0 && y > 0) // Quart 3
		{
			angle = 360 - angle;
		}
		
		// A tap exactly on the center gives 0 times infinity, which is NaN. NaN rounds to 0 for
		// both x and y, so the result is 90.
		return (int)Math.round(angle);
	}
}
