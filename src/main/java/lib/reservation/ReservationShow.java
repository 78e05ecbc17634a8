/*
 * Rebuilds the support form's reservation panel from database.support.Reservations. This is a JSON
 * array of cable entries, each holding a "nom" and a "reservations" array of objects that carry
 * "texte". Each cable adds a bold heading, followed by one plain line for each of its
 * reservations.
 */
package lib.reservation;

import android.graphics.Typeface;
import android.util.TypedValue;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.activities.supports.form.SupportFormActivity;

import lib.database.Database;
import lib.form.NewTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Function;

public class ReservationShow
{
	public SupportFormActivity Support;
	public ControllerActivity Controller;
	
	public ReservationShow(SupportFormActivity leSupport)
	{
		Support = leSupport;
		Controller = Support.Controller;
		
		// clean du tableau :
		Support.ReservationLinearLayout.removeAllViews();
		
		// On passe par la base des reservation :
		Database database = Database.getInstance();
		// The panel is cleared before this check, so a null list leaves it empty.
		if(database.support.Reservations == null)
		{
			return;
		}
		
		// On commence :
		int margin = Function.convertDp2Px(5), padding = Function.convertDp2Px(20), paddingLeft = Function.convertDp2Px(50);
		JSONArray projetCables = database.support.Reservations;
		try
		{
			for(int i1 = 0; i1 < projetCables.length(); i1++)
			{
				JSONObject projetCable = projetCables.getJSONObject(i1);
				
				NewTextView textView = new NewTextView(Controller);
				textView.setText(projetCable.getString("nom"));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Function.convertDp2Px(23));
				textView.setPadding(paddingLeft, padding, padding, padding);
				textView.setTypeface(null, Typeface.BOLD);
				Support.ReservationLinearLayout.addView(textView);

				JSONArray reservations = projetCable.getJSONArray("reservations");
				for(int i2 = 0; i2 < reservations.length(); i2++)
				{
					JSONObject reservation = reservations.getJSONObject(i2);
					
					textView = new NewTextView(Controller);
					textView.setText(reservation.getString("texte"));
					textView.setPadding(padding, margin, padding, margin);
					Support.ReservationLinearLayout.addView(textView);
				}
			}
		}
		catch(JSONException e1)
		{
			// A missing key or a wrong type ends the loop early, and rows added before that stay
			// on screen.
			ControllerActivity.createLogFile("ReservationShow", e1);
			e1.printStackTrace();
		}
	}
}
