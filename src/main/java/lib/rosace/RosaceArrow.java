package lib.rosace;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import valraro.netcom.software.R;

import utils.Function;

/**
 * One arrow of the dial: a shaft from the center to a point 145 dp away at Angle, a two-branch
 * head, and a number label.
 */
public class RosaceArrow
{
	/* Variable */
	public int Iteration = 0;
	// Position en relation avec le centre de la rosace
	public int[] Start = new int[]{0,0};	// x et y vis-a-vis de la rosace
	public int[] End = new int[]{0,0};		// x et y vis-a-vis de la rosace
	public int Angle = 0; // angle actuelle
	public boolean Editable = true;
	/* Objets */
	public Rosace Rosace;

	/* Constructeur */
	public RosaceArrow(Rosace laRosace, int iteration)
	{
		Rosace = laRosace;
		Iteration = iteration;
	}

	// Generation d'une fleche a partir des angles
	public RosaceArrow GenerateFromDegres(int angle, boolean editable)
	{
	/* CALCUL DE LA POSITION EN FONCTION DE L'ANGLE */
		int x, y;
		double angleReduit = angle;
		// calcul de l'angle reduis
		if(angle > 270)
		{
			angleReduit = 360-angleReduit;
		}
		else if(angle > 180)
		{
			angleReduit = angleReduit - 180;
		}
		else if(angle > 90)
		{
			angleReduit = 180-angleReduit;
		}
		// angleReduit is the reference angle in 0..90; for example, 135 reduces to 45.
		double angleRadians = (angleReduit*Math.PI)/180;
		// x et y sont les absisses et ordonnes en tant que centre :
		double deltaX = (Math.cos(angleRadians)*Rosace.longueurPixelFleche);
		double deltaY = (Math.sin(angleRadians)*Rosace.longueurPixelFleche);
		// affichage normal :
		x = (int)Math.round(Rosace.Center[0] + deltaX);
		// Screen y grows downward, hence the minus. At 135 degrees with center (240, 220), both
		// offsets are 102.5, so End is (137, 117).
		y = (int)Math.round(Rosace.Center[1] - deltaY);
		// on deplace l'affichage :
		if(angle > 270)
		{
			y = (int)Math.round(Rosace.Center[1] + deltaY);
		}
		else if(angle > 180)
		{
			y = (int)Math.round(Rosace.Center[1] + deltaY);
			x = (int)Math.round(Rosace.Center[0] - deltaX);
		}
		else if(angle > 90)
		{
			x = (int)Math.round(Rosace.Center[0] - deltaX);
		}
		
		// On met à jour le point de depart : le centre
		Start = Rosace.Center;
		// Start is the Center array itself, not a copy, so changing Center's contents moves every
		// arrow's start.
		End = new int[]{x, y};
		Angle = angle;
		Editable = editable;
		
		return this;
	}
	// Dessin d'une fleche :
	public RosaceArrow Draw()
	{
		// The label point lies 1.207 times along the shaft, 175 dp from the center.
		int PositionNumero[] = new int[]{Math.round((End[0]-Start[0])*Rosace.coeffNumber)+Start[0],Math.round((End[1]-Start[1])*Rosace.coeffNumber)+Start[1]};
		int posX = (End[0]-Start[0]), posY = (End[1]-Start[1]);
		// The first head offset is added to End and the second is subtracted.
		int DeplacementNouveau1[] = this.Pointe(posX, posY, 1);
		int DeplacementNouveau2[] = this.Pointe(posX, posY, 2);
		
		// On prepare l'ensemble des coordonnees :
		float[] coordinates = {Function.convertDp2Px(Start[0]), Function.convertDp2Px(Start[1]), Function.convertDp2Px(End[0]), Function.convertDp2Px(End[1]),
			Function.convertDp2Px(End[0]), Function.convertDp2Px(End[1]), Function.convertDp2Px(End[0]+DeplacementNouveau1[0]), Function.convertDp2Px(End[1]+DeplacementNouveau1[1]),
			Function.convertDp2Px(End[0]), Function.convertDp2Px(End[1]), Function.convertDp2Px(End[0]-DeplacementNouveau2[0]), Function.convertDp2Px(End[1]-DeplacementNouveau2[1])};

		// Parametrage de la fleche :
		int width = Function.convertDp2Px(4);
		int textSize = Function.convertDp2Px(28);
		int color = Color.BLACK;
		// Non-editable arrows and their labels are drawn green, the others black.
		if(Editable == false)
		{color = Rosace.Controller.getResources().getColor(R.color.green);}
		
	    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    paint.setColor(color);
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setStrokeWidth(width);
	    paint.setStrokeCap(Paint.Cap.ROUND);
	    
	    Paint paint_text = new Paint(Paint.ANTI_ALIAS_FLAG);
	    paint_text.setColor(color);
	    paint_text.setStyle(Paint.Style.FILL);
	    paint_text.setTextSize(textSize);
	    paint_text.setTypeface((Typeface.create(Typeface.DEFAULT, Typeface.BOLD)));
	    paint_text.setTextAlign(Paint.Align.CENTER);
 
		// Dessin sur l'image :
		Rosace.Canvas.drawLines(coordinates, paint);
		// The shown number is Iteration + 1, so it matches the array position only while deletions
		// renumber arrows.
		Rosace.Canvas.drawText(String.valueOf(Iteration+1), Function.convertDp2Px(PositionNumero[0]), Function.convertDp2Px(PositionNumero[1]), paint_text); 

		// Retour :
		return this;
	}
	
	// Creation de la pointe :
	public int[] Pointe(int posX, int posY, int i)
	{
		// posX and posY must not exceed 145 in magnitude, or acos receives more than 1 and yields
		// NaN. Each branch is 10 dp long.
		int x, y;
		// Angle de la fleche :
		double AngleFleche = ( (Math.acos( Math.abs((i == 2 ? posX : posY)) / Rosace.longueurPixelFleche )) *180 ) /Math.PI;
		// On etire a 45° :
		int signe = 1;
		// Example, an arrow pointing straight up (posX 0, posY -145): branch 1 gives (7, 7), and
		// branch 2 gives (7, -7) after the swap. Draw subtracts branch 2, so the head opens
		// down-left and down-right.
		if(AngleFleche > 45)
		{
			AngleFleche = AngleFleche - 45;
			signe = -1;
		}
		else
		{
			AngleFleche = 45 - AngleFleche;
		}

		// Calcul de la pointe :
		x = signe*(int)Math.round( Math.sin( (Math.PI*Math.abs(AngleFleche))/180 ) * 10 );
		y = (int)Math.round( Math.cos( (Math.PI*Math.abs(AngleFleche))/180 ) * 10 );
		
		// Seconde branche de la pointe : on inverse x et y
		if(i == 2)
		{
			int temp = x; 
			x = y; 
			y = temp;
		}
		
		// En fonction de la position
		if(posX < 0 && posY <= 0) // Quart 1
		{
			x = -1 * x;
		}
		else if(posX < 0 && posY > 0) // Quart 2
		{
			x = -1 * x;
			y = -1 * y;
		}
		else if(posX >= 0 && posY > 0) // Quart 3
		{
			y = -1 * y;
		}
		
		return new int[]{x, y};
	}
}
