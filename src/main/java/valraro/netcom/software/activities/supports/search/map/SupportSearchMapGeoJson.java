/*
 * Builds the GeoJSON overlay toggles of the supports search map: one checkbox for a line layer and
 * one for a polygon layer, each shown only when the project has a URL for it. Each checkbox's
 * click listener adds or removes its URL on the shared layers object. The set and refresh methods
 * drive the layers by running that same listener. refresh swaps in a layers object for a new map
 * and replays the listeners so the current checkbox states are reapplied there.
 */
package valraro.netcom.software.activities.supports.search.map;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import lib.database.Database;
import lib.form.NewCheckBox;
import lib.form.NewLinearLayout;
import lib.googlemap.remotegeojson.GoogleMapRemoteGeoJsonLayers;

public class SupportSearchMapGeoJson
{
	/*************
	 ** ATTRIBUT
	 *************/
	private ControllerActivity 					controller;
	/**
	 * Stays null when the matching URL is empty, which is why every reader checks for null first.
	 */
	private NewCheckBox 							checkBoxLine;
	private NewCheckBox 							checkBoxPolygon;
	private GoogleMapRemoteGeoJsonLayers 	layers;




	/**********************
	 ** CONSTRUCTEUR PUBLIC
	 **********************/
	public SupportSearchMapGeoJson(final ControllerActivity c, final GoogleMap m)
	{
		super();
		this.controller = c;
		this.setForm(m);
	}

	
	
	/**********************
	 ** METHODES PUBLIQUES
	 **********************/
	public SupportSearchMapGeoJson setForm(final GoogleMap m)
	{
		this.layers = new GoogleMapRemoteGeoJsonLayers(m);		
		final Database db = Database.getInstance();
		final NewLinearLayout ll = (NewLinearLayout) this.controller.findViewById(R.id.supports_search_map_geojson_layout);
		
		// When both URLs are empty the whole block is hidden and neither checkbox is looked up or
		// reassigned.
		if (db.projet.geojsonLineURL.equals("") && db.projet.geojsonPolygonURL.equals(""))
		{
			ll.setVisibility(View.GONE);
		}
		else
		{
			ll.setVisibility(View.VISIBLE);
			this.checkBoxLine 	 = this.setCheckbox(db.projet.geojsonLineURL, R.id.supports_search_map_geojson_line_layout, R.id.supports_search_map_geojson_line);
			this.checkBoxPolygon = this.setCheckbox(db.projet.geojsonPolygonURL, R.id.supports_search_map_geojson_polygon_layout, R.id.supports_search_map_geojson_polygon);
		}
		
		return this;
	}


	private NewCheckBox setCheckbox(final String geoJsonURL, final int layout, final int checkbox)
	{
		final NewLinearLayout ll =  (NewLinearLayout) this.controller.findViewById(layout);

		// An empty URL hides its row and returns null, so the caller's field marks that layer as
		// unavailable.
		if (geoJsonURL.equals(""))
		{
			ll.setVisibility(View.GONE);
		}
		else
		{
			ll.setVisibility(View.VISIBLE);

			final NewCheckBox cb = (NewCheckBox) this.controller.findViewById(checkbox);
			cb.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view) 
				{
					// Reads the state after the click, so the listener serves both a user tap and
					// a callOnClick made right after setChecked.
					if(((NewCheckBox)view).isChecked())
					{
						layers.add(geoJsonURL);
					}
					else 
					{
						layers.remove(geoJsonURL);
					}			
				}
			});
			return cb;
		}
		
		return null;
	}


	public boolean isLineChecked()
	{
		return this.checkBoxLine!=null && this.checkBoxLine.isChecked();
	}


	public boolean isPolygonChecked()
	{
		return this.checkBoxPolygon!=null && this.checkBoxPolygon.isChecked();
	}


	public SupportSearchMapGeoJson setLineChecked(final boolean b)
	{
		if(this.checkBoxLine != null)
		{
			this.checkBoxLine.setChecked(b);
			// setChecked alone does not run the click listener; callOnClick does, so the map layer
			// follows the new state.
			this.checkBoxLine.callOnClick();
		}
		return this;
	}


	public SupportSearchMapGeoJson setPolygonChecked(final boolean b)
	{
		if(this.checkBoxPolygon != null)
		{
			this.checkBoxPolygon.setChecked(b);
			this.checkBoxPolygon.callOnClick();
		}
		return this;
	}


	public SupportSearchMapGeoJson refresh(final GoogleMap m)
	{
		// The old layers object was bound to the previous map. Replaying the clicks adds the
		// checked URLs to the new one; unchecked ones only trigger a remove.
		this.layers = new GoogleMapRemoteGeoJsonLayers(m);
		
		if(this.checkBoxLine != null)
		{
			this.checkBoxLine.callOnClick();
		}

		if(this.checkBoxPolygon != null)
		{
			this.checkBoxPolygon.callOnClick();
		}
		
		return this;
	}
}
