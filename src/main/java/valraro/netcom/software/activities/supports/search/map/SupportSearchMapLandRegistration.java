/*
 * Builds one checkbox per project city in the land registration panel of the supports search map
 * and keeps them keyed by city id. Each checkbox's listener adds or removes that city's layer on
 * the shared layers object. setCityChecked and refresh drive the layers by running those
 * listeners. refresh rebinds the layers to a new map and replays every checkbox so checked cities
 * reappear.
 */
package valraro.netcom.software.activities.supports.search.map;

import android.view.View;
import android.widget.LinearLayout;

import androidx.collection.ArrayMap;

import com.google.android.gms.maps.GoogleMap;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import lib.database.Database;
import lib.database.Ville;
import lib.form.NewCheckBox;
import lib.form.NewLinearLayout;
import lib.form.NewTextView;
import lib.googlemap.landregistration.GoogleMapLandRegistrationLayers;

public class SupportSearchMapLandRegistration
{
	/*************
	 ** ATTRIBUT
	 *************/
	private ControllerActivity 								controller;
	private GoogleMapLandRegistrationLayers 				layers;
	/**
	 * Keyed by city id and rebuilt from scratch by every setForm call.
	 */
	private ArrayMap<Integer, NewCheckBox> 	checkbox;




	/**********************
	 ** CONSTRUCTEUR PUBLIC
	 **********************/
	public SupportSearchMapLandRegistration(final ControllerActivity c, final GoogleMap m)
	{
		super();
		this.controller = c;
		this.setForm(m);
	}

	
	
	/**********************
	 ** METHODES PUBLIQUES
	 **********************/
	public SupportSearchMapLandRegistration setForm(final GoogleMap m)
	{
		this.layers = new GoogleMapLandRegistrationLayers(m);
		this.checkbox = new ArrayMap<Integer, NewCheckBox>();

		final Database db = Database.getInstance();
		final NewLinearLayout ll = (NewLinearLayout) this.controller.findViewById(R.id.supports_search_land_registration);
		// Cleared first so that calling setForm again replaces the rows instead of appending
		// duplicates.
		ll.removeAllViewsInLayout();
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

		for(final Ville ville: db.projet.getVilles())
		{
			final NewCheckBox cb = (NewCheckBox) this.controller.getLayoutInflater().inflate(R.layout.new_checkbox, null);
			cb.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view) 
				{
					// Each listener captures its own ville, so a checkbox only ever toggles its
					// own city's layer.
					if(((NewCheckBox)view).isChecked())
					{
						layers.add(ville.id);
					}
					else 
					{
						layers.remove(ville.id);
					}			
				}
			});

			String s = ville.Commune;
			// Long names are shortened. For example, a 20-character name keeps its first 13
			// characters plus "...", so 16 characters are shown; names of 15 characters or fewer
			// stay whole.
			if(s.length() > 15)
			{
				s = s.substring(0, 13) + "...";
			}
			final NewTextView tv = new NewTextView(this.controller);
			tv.setText(s);

			final NewLinearLayout l = new NewLinearLayout(this.controller);
			l.setOrientation(LinearLayout.HORIZONTAL);
			l.addView(cb);
			l.addView(tv,params);
			ll.addView(l,params);
			this.checkbox.put(ville.id, cb);
		}

		return this;
	}

	
	public boolean isCityChecked(final int villeId)
	{
		// An unknown city id yields false instead of dereferencing a missing entry.
		return this.checkbox.containsKey(villeId) && this.checkbox.get(villeId).isChecked();
	}

	
	public SupportSearchMapLandRegistration setCityChecked(final int villeId, final boolean b)
	{
		if(this.checkbox.containsKey(villeId))
		{
			final NewCheckBox cb = this.checkbox.get(villeId);
			if(cb != null)
			{
				cb.setChecked(b);
				// setChecked does not fire the listener, so callOnClick is needed to make the
				// layer follow the new state.
				cb.callOnClick();
			}
		}
		
		return this;
	}

	
	public SupportSearchMapLandRegistration refresh(final GoogleMap m)
	{
		this.layers = new GoogleMapLandRegistrationLayers(m);
		
		final Database db = Database.getInstance();
		// Iterates the project's current cities; a city with no checkbox gets null from the map
		// and is skipped.
		for(final Ville v: db.projet.getVilles())
		{
			final NewCheckBox cb = this.checkbox.get(v.id);
			if(cb != null)
			{
				cb.callOnClick();
			}
		}
		
		return this;
	}
}
