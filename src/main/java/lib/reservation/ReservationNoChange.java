/*
 * Replaces whatever the reservation form's table shows with a read-only notice that this
 * reservation already exists on this cell. The notice has three rows: a bold title naming the
 * cable, its type's diameter in mm and the current project, a fixed message, and a "Retour" button
 * that closes the form. All of the work happens in the constructor, which reads the shared
 * Database singleton, so database.projet and the cable's type must be set before the object is
 * created.
 */
package lib.reservation;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import lib.database.Database;
import lib.database.ProjetCable;
import lib.form.NewButton;
import lib.form.NewTextView;

import utils.Function;

public class ReservationNoChange
{
	public ReservationForm ReservationForm;
	public ProjetCable ProjetCable;
	public ControllerActivity Controller;
	
	public ReservationNoChange(ReservationForm leReservationForm, ProjetCable leProjetCable)
	{
		ProjetCable = leProjetCable;
		ReservationForm = leReservationForm;
		// The controller comes from the form, so the form must already hold it; it is the Context
		// for every view built below.
		Controller = ReservationForm.Controller;
		
		// clean du tableau :
		ReservationForm.ReservationTable.removeAllViews();
		
		// On passe par la base des supports :
		Database database = Database.getInstance();
		// These are dp values converted to pixels (20, 30 and 50); the title uses the 50dp left
		// inset, while the message and button rows use the 30dp one.
		int padding	= Function.convertDp2Px(20), paddingSmall = Function.convertDp2Px(30), paddingLeft = Function.convertDp2Px(50);
		LinearLayout.LayoutParams LLP_matchWrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams LLP_wrapWrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Le titre :
		LinearLayout titreLinearLayout = new LinearLayout(Controller);
		titreLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		NewTextView titreTextView = new NewTextView(Controller);
		// Calls toString on database.projet and reads Diametre from the cable type, so a null
		// project or type throws here.
		titreTextView.setText(ProjetCable.toString()+" - "+ProjetCable.getProjetTypeCable().Diametre+"mm du projet "+database.projet.toString());
		titreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Function.convertDp2Px(23));
		titreTextView.setPadding(paddingLeft, padding, 0, padding);
		titreTextView.setTypeface(null, Typeface.BOLD);
		titreLinearLayout.addView(titreTextView, LLP_wrapWrapParams);
		ReservationForm.ReservationTable.addView(titreLinearLayout, LLP_matchWrapParams);
		// On peut commencer a afficher :
		LinearLayout messageLinearLayout = new LinearLayout(Controller);
		messageLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		NewTextView messageTextView = new NewTextView(Controller);
		messageTextView.setText("Cette réservation est déjà présente sur cette alvéole.");
		// No top padding, so the message sits directly under the title's 20dp bottom padding.
		messageTextView.setPadding(paddingSmall, 0, 0, paddingSmall);
		messageLinearLayout.addView(messageTextView, LLP_wrapWrapParams);
		ReservationForm.ReservationTable.addView(messageLinearLayout, LLP_matchWrapParams);
		
		// On inclut le bouton retour :
		LinearLayout retourLinearLayout = new LinearLayout(Controller);
		retourLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		retourLinearLayout.setPadding(paddingSmall, padding, 0, padding);
		// Layout :
		NewButton retourButton = (NewButton)Controller.getLayoutInflater().inflate(R.layout.new_button, null);
		retourButton.setText("Retour");
		retourButton.setOnClickListener(new View.OnClickListener()
		{          
			@Override
			public void onClick(View v)
			{
				// Closing the form is the button's only action; nothing in the database changes.
				ReservationForm.dismiss();
			}
		});
		retourLinearLayout.addView(retourButton);
		ReservationForm.ReservationTable.addView(retourLinearLayout, LLP_matchWrapParams);
	}
}
