package valraro.netcom.software.activities.supports.form;
import android.view.View;
import android.widget.LinearLayout;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import lib.aerien.AerienForm;
import lib.bal.Adductions;
import lib.controller.MyActivity;
import lib.database.Aerien;
import lib.database.Database;
import lib.database.Masque;
import lib.database.sqlite.SQLiteHelper;
import lib.equipement.EquipementShow;
import lib.form.ImgView;
import lib.form.ListingView;
import lib.form.NewButton;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewImageButton;
import lib.form.NewLinearLayout;
import lib.form.NewRelativeLayout;
import lib.form.NewSpinner;
import lib.form.NewTextView;
import lib.form.Onglets;
import lib.localisation.GMapsPosition;
import lib.localisation.GPSManager;
import lib.localisation.GeoConverter;
import lib.localisation.LatLng;
import lib.localisation.XYZ;
import lib.masque.MasqueForm;
import lib.reservation.ReservationShow;
import lib.rosace.Rosace;
import org.json.JSONException;
import org.json.JSONObject;
import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

/**
 * Form screens for one support, read from and written to Database.getInstance().support. The
 * MasqueForm and AerienForm arrays mirror the support's masques and aeriens by index.
 */
public class SupportFormActivity extends MyActivity
{
	public Onglets Onglets;
	public Rosace Rosace;
	public Adductions Adductions;
	private NewSpinner TypeVoieSpinner;
	private NewSpinner ComplNumVoieSpinner;
	private NewEditText NumVoieEditText;
	private NewEditText VoieEditText;
	private NewEditText NumeroEditText;
	private NewEditText NumeroOperateur;
	private NewTextView VilleNewTextView;
	private NewEditText BalZonePBEEditText;
	private NewEditText BalZonePBEditText;
	private NewEditText BalSupportEditText;
	private NewEditText BalLogementsResidencielsEditText;
	private NewEditText BalLogementsProfessionnelsEditText;
	private NewSpinner BalTypeSpinner;
	private NewEditText ObservationEditText;
	private NewTextView GPSLatTextView;
	private NewTextView GPSLngTextView;
	private NewImageButton GPSButton;
	private NewButton AddressButton;
	public LinearLayout MasqueLinearLayout;
	public LinearLayout ReservationLinearLayout;
	public LinearLayout EquipementLinearLayout;
	public MasqueForm[] MasqueForm;
	public AerienForm[] AerienForm;
	public ImgView[] Photos;
	private NewEditText PoteauHauteurMesuree;
	private NewCheckBox PoteauBandeauVertCheckbox;
	private NewCheckBox PoteauLiaisonCheckbox;
	private NewEditText PoteauLiaisonSouterraine;
	
	/**
	 * Builds the façade form for a support from database.support. Every widget is filled before
	 * the listeners are attached, so loading values fires no model writes.
	 */
	public void FacadeEnedisForm()
	{
		final Database database = Database.getInstance();
		Controller.setContentView(R.layout.facade_enedis_form);
		
		Onglets = new Onglets(Controller, (LinearLayout)Controller.findViewById(R.id.facade_enedis_onglets_layout));
		// These ids are the values setSelected takes. Id 3 is not used on this form.
		Onglets
		.addOnglet(1, "Informations", (LinearLayout)Controller.findViewById(R.id.facade_enedis_informations))
		.addOnglet(2, "Vues", (LinearLayout)Controller.findViewById(R.id.facade_enedis_vues))
		.addOnglet(4, "Réservations", (LinearLayout)Controller.findViewById(R.id.facade_enedis_observations));
		
		// The operator is set to id -2 every time this form opens, whatever the support held
		// before.
		database.support.operateur = database.getOperateurById(-2);
		
		NumeroOperateur = (NewEditText)Controller.findViewById(R.id.facade_enedis_numero_operateur);
		PoteauBandeauVertCheckbox = (NewCheckBox)Controller.findViewById(R.id.facade_enedis_bandeau_vert);
		PoteauHauteurMesuree = (NewEditText)Controller.findViewById(R.id.facade_enedis_hauteur_mesuree);
		PoteauLiaisonCheckbox = (NewCheckBox)Controller.findViewById(R.id.facade_enedis_liaison);
		NumVoieEditText = (NewEditText)Controller.findViewById(R.id.facade_enedis_num_voie);
		VoieEditText = (NewEditText)Controller.findViewById(R.id.facade_enedis_voie);
		ComplNumVoieSpinner = (NewSpinner)Controller.findViewById(R.id.facade_enedis_compl_num_voie);
		TypeVoieSpinner = (NewSpinner)Controller.findViewById(R.id.facade_enedis_type_voie);
		ReservationLinearLayout = (LinearLayout)Controller.findViewById(R.id.facade_enedis_reservations);
		MasqueLinearLayout = (LinearLayout)Controller.findViewById(R.id.facade_enedis_parent_linearlayout);
		NumeroEditText = (NewEditText)Controller.findViewById(R.id.facade_enedis_numero);
		VilleNewTextView = (NewTextView)Controller.findViewById(R.id.facade_enedis_ville);
		AddressButton = (NewButton)Controller.findViewById(R.id.facade_address_button);
		GPSLatTextView = (NewTextView)Controller.findViewById(R.id.facade_enedis_gps_lat);
		GPSLngTextView = (NewTextView)Controller.findViewById(R.id.facade_enedis_gps_lng);
		GPSButton = (NewImageButton)Controller.findViewById(R.id.facade_enedis_gps_button);
		// Each photo slot gets its own code. 209 is skipped, so the last slot uses 210.
		Photos = new ImgView[8];
		Photos[0] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.facade_enedis_photos_2), 202);
		Photos[1] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.facade_enedis_photos_3), 203);
		Photos[2] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.facade_enedis_photos_4), 204);
		Photos[3] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.facade_enedis_photos_5), 205);
		Photos[4] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.facade_enedis_photos_6), 206);
		Photos[5] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.facade_enedis_photos_7), 207);
		Photos[6] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.facade_enedis_photos_8), 208);
		Photos[7] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.facade_enedis_photos_9), 210);
		
		ComplNumVoieSpinner.setComplNumVoieAdapter(Controller);
		TypeVoieSpinner.setTypeVoieAdapter(Controller);
		GPSLatTextView.setText("Lat * : " + database.support.lat);
		GPSLngTextView.setText("Lng * : " + database.support.lng);
		// Only a stored value of 1 shows as checked. Any other value shows unchecked.
		PoteauBandeauVertCheckbox.setChecked(database.support.PoteauBandeauVert == 1 ? true : false);
		if (database.support.getTypeVoie()!=null)TypeVoieSpinner.setSelectionByIdTypeVoie(Controller, database.support.getTypeVoie().id);
		if (database.support.getVille()!=null)VilleNewTextView.setText(database.support.getVille().toString());
		if (database.support.getComplNumVoie()!=null)ComplNumVoieSpinner.setSelectionByIdComplNumVoie(Controller, database.support.getComplNumVoie().id);
		NumeroEditText.setText(database.support.numero);
		NumeroOperateur.setText(database.support.NumeroOperateur);
		NumVoieEditText.setText(database.support.numVoie);
		VoieEditText.setText(database.support.voie);
		
		// The height is a double, so a stored 0 shows as "0.0".
		PoteauHauteurMesuree.setText(String.valueOf(database.support.poteauHauteurMesuree));
		PoteauLiaisonCheckbox.setChecked(database.support.PoteauLiaisonSouterraine == 1 ? true : false);
		
		// Form i is built for masque i, so both arrays follow the support's masque order.
		MasqueForm = new MasqueForm[database.support.getMasques().length];
		for (int i = 0; i < MasqueForm.length; i++)
		{
			MasqueForm[i] = new MasqueForm(this, i);
		}
		AerienForm = new AerienForm[database.support.getAeriens().length];
		for (int i = 0; i < database.support.getAeriens().length; i++)
		{
			AerienForm[i] = new AerienForm(this, i);
		}
		Onglets.setSelected(1);
		new ReservationShow(this);
		Rosace = new Rosace(this, (NewLinearLayout)Controller.findViewById(R.id.facade_enedis_rosace));

		// Without a project, none of these listeners are attached. GPS, address lookup, height and
		// underground link then can't change the support from this form.
		if (database.projet!=null)
		{
			GPSButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0)
				{
					showGPSDialog();
				}
			});
			AddressButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0)
				{
					getAddress();
				}
			});
			
			PoteauHauteurMesuree.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				public void onFocusChange(View arg0,boolean arg1)
				{
					Database database = Database.getInstance();
					// Runs on both gaining and losing focus. An empty field stores 0.
					database.support.poteauHauteurMesuree = (PoteauHauteurMesuree.getText().length() > 0) ? Double.parseDouble(PoteauHauteurMesuree.getText().toString()) : 0;
				}
			});
			
			final SupportFormActivity activity = this;
			PoteauLiaisonCheckbox.setOnClickListener(new View.OnClickListener(){
				public void onClick(View checkbox)
				{
					NewCheckBox checkboxx = (NewCheckBox)checkbox;
					Database database = Database.getInstance();
					
					// Once the underground link is set, a click re-checks the box. It can't be
					// unchecked from here, and the extra masque is added only once per support.
					if(database.support.PoteauLiaisonSouterraine > 0)
					{
						checkboxx.setChecked(true);
					}
					else
					{
						database.support.PoteauLiaisonSouterraine = 1;
		
						// Adds a new masque for the underground link
						Masque[] temp = database.support.getMasques();
						// Grows the masque array by one and keeps the existing entries in order.
						// The new masque goes at index temp.length. For example, 2 existing
						// masques give a new array of 3, with the new masque at index 2.
						database.support.masques = new Masque[temp.length+1];
						System.arraycopy(temp, 0, database.support.masques, 0, temp.length);
						database.support.masques[temp.length] = new Masque(
							SQLiteHelper.getRandomId(), 0, database.getMasqueNomById(-1),
							"", 12, 10,
							"", 1, 
							database.User
						);
						
						// MasqueForm is grown in step so that the new form gets the same index as
						// the new masque. changeGPSCoord relies on that match.
						MasqueForm[] temp2 = MasqueForm;
						MasqueForm = new MasqueForm[database.support.masques.length];
						System.arraycopy(temp2, 0, MasqueForm, 0, temp2.length);
						MasqueForm[temp2.length] = new MasqueForm(activity, temp2.length);
						
						Onglets.setSelected(1);
					}
				}
			});
		}
	}
	
	/**
	 * Builds the BAL form from database.support. It has the same address and GPS fields as the
	 * façade form, plus building data, equipment and adductions.
	 */
	public void BALForm()
	{
		final Database database = Database.getInstance();
		Controller.setContentView(R.layout.bal_form);
		
		Onglets = new Onglets(Controller, (LinearLayout)Controller.findViewById(R.id.bal_onglets_layout));
		Onglets
		.addOnglet(1, "Informations", (LinearLayout)Controller.findViewById(R.id.bal_informations))
		.addOnglet(2, "Données bâtiments", (LinearLayout)Controller.findViewById(R.id.bal_batiments))
		.addOnglet(3, "Vues", (LinearLayout)Controller.findViewById(R.id.bal_vues))
		.addOnglet(4, "Equipements", (LinearLayout)Controller.findViewById(R.id.bal_equipements))
		.addOnglet(5, "Réservations/Observations", (LinearLayout)Controller.findViewById(R.id.bal_observations));
		
		database.support.operateur = database.getOperateurById(-2);
		
		NumVoieEditText = (NewEditText)Controller.findViewById(R.id.bal_num_voie);
		VoieEditText = (NewEditText)Controller.findViewById(R.id.bal_voie);
		ComplNumVoieSpinner = (NewSpinner)Controller.findViewById(R.id.bal_compl_num_voie);
		TypeVoieSpinner = (NewSpinner)Controller.findViewById(R.id.bal_type_voie);
		ReservationLinearLayout = (LinearLayout)Controller.findViewById(R.id.bal_reservations);
		MasqueLinearLayout = (LinearLayout)Controller.findViewById(R.id.bal_parent_linearlayout);
		NumeroEditText = (NewEditText)Controller.findViewById(R.id.bal_numero);
		NumeroOperateur = (NewEditText)Controller.findViewById(R.id.bal_numero_operateur);
		VilleNewTextView = (NewTextView)Controller.findViewById(R.id.bal_ville);
		AddressButton = (NewButton)Controller.findViewById(R.id.bal_address_button);
		GPSLatTextView = (NewTextView)Controller.findViewById(R.id.bal_gps_lat);
		GPSLngTextView = (NewTextView)Controller.findViewById(R.id.bal_gps_lng);
		GPSButton = (NewImageButton)Controller.findViewById(R.id.bal_gps_button);
		BalTypeSpinner = (NewSpinner)Controller.findViewById(R.id.bal_type);
		BalLogementsResidencielsEditText = (NewEditText)Controller.findViewById(R.id.bal_logements_residenciels);
		BalLogementsProfessionnelsEditText = (NewEditText)Controller.findViewById(R.id.bal_logements_professionnels);
		BalZonePBEditText = (NewEditText)Controller.findViewById(R.id.bal_zone_pb);
		BalZonePBEEditText = (NewEditText)Controller.findViewById(R.id.bal_zone_pbe);
		BalSupportEditText = (NewEditText)Controller.findViewById(R.id.bal_support);
		// The total is only ever written by the listener below. It is derived and never read back
		// into the support.
		final NewEditText balLogementsTotalEditText = (NewEditText)Controller.findViewById(R.id.bal_logements_total);
		EquipementLinearLayout = (LinearLayout)Controller.findViewById(R.id.bal_equipements);
		ObservationEditText = (NewEditText)Controller.findViewById(R.id.bal_observations_2);
		Photos = new ImgView[8];
		Photos[0] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.bal_photos_2), 202);
		Photos[1] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.bal_photos_3), 203);
		Photos[2] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.bal_photos_4), 204);
		Photos[3] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.bal_photos_5), 205);
		Photos[4] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.bal_photos_6), 206);
		Photos[5] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.bal_photos_7), 207);
		Photos[6] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.bal_photos_8), 208);
		Photos[7] = new ImgView(Controller, (NewRelativeLayout)Controller.findViewById(R.id.bal_photos_9), 210);
		
		BalTypeSpinner.setSupportBalTypeAdapter(Controller);
		ComplNumVoieSpinner.setComplNumVoieAdapter(Controller);
		TypeVoieSpinner.setTypeVoieAdapter(Controller);
		GPSLatTextView.setText("Lat * : " + database.support.lat);
		GPSLngTextView.setText("Lng * : " + database.support.lng);
		if (database.support.getTypeVoie()!=null)TypeVoieSpinner.setSelectionByIdTypeVoie(Controller, database.support.getTypeVoie().id);
		if (database.support.getVille()!=null)VilleNewTextView.setText(database.support.getVille().toString());
		if (database.support.getComplNumVoie()!=null)ComplNumVoieSpinner.setSelectionByIdComplNumVoie(Controller, database.support.getComplNumVoie().id);
		NumeroEditText.setText(database.support.numero);
		NumeroOperateur.setText(database.support.NumeroOperateur);
		NumVoieEditText.setText(database.support.numVoie);
		VoieEditText.setText(database.support.voie);
		BalTypeSpinner.setSelectionBySupportBalType(Controller, database.support.balType);
		BalLogementsResidencielsEditText.setText(String.valueOf(database.support.balLogementsResidenciels));
		BalLogementsProfessionnelsEditText.setText(String.valueOf(database.support.balLogementsProfessionnels));
		BalZonePBEditText.setText(database.support.balZonePb);
		BalZonePBEEditText.setText(database.support.balZonePbe);
		BalSupportEditText.setText(database.support.balSupport);
		// Recomputes the total number of dwellings when a count field loses or gains focus
		final View.OnFocusChangeListener listener = new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View arg0, boolean arg1)
			{
				// A count that is empty or not an integer adds 0. For example, "12" and "" give
				// 12, and "12" and "3" give 15.
				int total = 0;
				try 
				{
					total += Integer.parseInt(BalLogementsResidencielsEditText.getText().toString());
				}
				catch (NumberFormatException e){}
				try 
				{
					total += Integer.parseInt(BalLogementsProfessionnelsEditText.getText().toString());
				}
				catch (NumberFormatException e){}
				balLogementsTotalEditText.setText(String.valueOf(total));
			}
		
		};
		
		BalLogementsResidencielsEditText.setOnFocusChangeListener(listener);
		BalLogementsProfessionnelsEditText.setOnFocusChangeListener(listener);
		// Fills the total once at load, before any focus event has happened.
		listener.onFocusChange(BalLogementsResidencielsEditText, false);


		ObservationEditText.setText(database.support.Observation_2);
		MasqueForm = new MasqueForm[database.support.getMasques().length];
		for (int i = 0; i < MasqueForm.length; i++)
		{
			MasqueForm[i] = new MasqueForm(this, i);
		}
		AerienForm = new AerienForm[database.support.getAeriens().length];
		for (int i = 0; i < database.support.getAeriens().length; i++)
		{
			AerienForm[i] = new AerienForm(this, i);
		}
		Onglets.setSelected(1);
		new ReservationShow(this);
		Rosace = new Rosace(this, (NewLinearLayout)Controller.findViewById(R.id.bal_rosace));
		Adductions = new Adductions(this, R.id.bal_adductions);
		new EquipementShow(this);
		
		// In this form, only the GPS and address buttons depend on a project being open.
		if (database.projet!=null)
		{
			GPSButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0)
				{
					showGPSDialog();
				}
			});
			AddressButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0)
				{
					getAddress();
				}
			});
		}
	}
	
	/**
	 * Offers two ways to place the support: the device GPS or picking a point on Google Maps. Each
	 * choice closes the list after starting its action.
	 */
	public void showGPSDialog()
	{
	final ListingView GPSDialog = new ListingView(Controller);
	final SupportFormActivity activity = this;
		GPSDialog.addItem("Utiliser le GPS", android.R.drawable.ic_menu_mylocation, new View.OnClickListener(){
			public void onClick(View arg0)
			{
				new GPSManager(activity).onGPSButtonClick();
				GPSDialog.dismiss();
			}
		}).addItem("Positionner sur GoogleMaps", android.R.drawable.ic_dialog_map, new View.OnClickListener(){
			public void onClick(View arg0)
			{
				new GMapsPosition()
				.init(activity)
				.setTitle("Positionnez le support sur Google Maps :")
				.show(Controller.getSupportFragmentManager(), "fragment_gmapsloc");
				GPSDialog.dismiss();
			}
		}).show("Options de localisation");
	}
	
	/**
	 * Asks the server to reverse-geocode the stored position and fills in the address fields from
	 * the reply.
	 */
	public void getAddress()
	{
		final Database database = Database.getInstance();
		// A latitude or longitude of exactly 0 counts as "not located yet". A position lying on
		// the equator or the prime meridian is therefore also refused.
		if (database.support.lat != 0 && database.support.lng != 0)
		{
			try
			{
				JSONObject params = new JSONObject();
				params.put("lat", database.support.lat);
				params.put("lng", database.support.lng);
				new HttpClientAsync(Controller).execute(new HttpClientAsyncParam[]{new HttpClientAsyncParam(
					database,
					HttpUrl.reverseGeocoding(),
					params,
					new HttpClientOnFinishProcess(){
						public void OnFinishProcess(JSONObject json)
						{
							try 
							{
								// auth_error 1 and 2 each open a session dialog and leave the
								// fields untouched. A response without auth_error makes getInt
								// throw, and the response is then only logged.
								if (json.getInt("auth_error")==1)
								{
									Controller.expireDialog(); 
									return;
								}
								else if (json.getInt("auth_error")==2)
								{
									Controller.alreadyConnectedDialog();
									return;
								}
								// success
								JSONObject address = json.getJSONObject("address");
								// Only the town is written into database.support here. Street
								// number, street and street type go to the widgets only.
								database.support.ville = database.getVilleById(address.getInt("ville"));
								VilleNewTextView.setText(database.support.getVille().toString());
								NumVoieEditText.setText(address.getString("num_voie"));
								VoieEditText.setText(address.getString("voie"));
								TypeVoieSpinner.setSelectionByIdTypeVoie(Controller, address.getInt("type_voie"));
							} 
							catch (JSONException e1)
							{
								ControllerActivity.createLogFile("SupportSearchMapActivity", e1);
								e1.printStackTrace();
							}
						}
					}
				)});
			}
			catch (JSONException e)
			{
				ControllerActivity.createLogFile("SupportSearchMapActivity", e);
				e.printStackTrace();
			}
		}
		else
		{
			Controller.createErrorDialog("Position inconnue", "Veuillez localiser la chambre avant de récupérer l'adresse.");
		}
	}
	
	/**
	 * Stores a new position on the support and derives both Lambert projections from it. It then
	 * refreshes the distances and angles that depend on it. The recomputations below run only
	 * after the new lat/lng are stored in database.support.
	 */
	public void changeGPSCoord(double lat, double lng)
	{
		Database database = Database.getInstance();
		database.support.lat = lat;
		database.support.lng = lng;
		LatLng latlng = new LatLng(lat, lng);
		// Lambert II étendu and Lambert 93 are both recomputed from the same WGS84 point on every
		// call, so they never lag behind lat/lng. They are kept as strings.
		XYZ tempxyz = GeoConverter.WGS84ToLambertIIEtendu(latlng);
		database.support.LambertX = String.valueOf(tempxyz.x);
		database.support.LambertY = String.valueOf(tempxyz.y);
		tempxyz = GeoConverter.WGS84ToLambert93(latlng);
		database.support.Lambert93X = String.valueOf(tempxyz.x);
		database.support.Lambert93Y = String.valueOf(tempxyz.y);
		
		GPSLatTextView.setText("Lat * : " + database.support.lat);
		GPSLngTextView.setText("Lng * : " + database.support.lng);
		
		// MasqueForm[i] belongs to getMasques()[i]. Both arrays are built in the same order when
		// the form opens, and the liaison listener grows them together, so the index lines up.
		for (int i = 0; i < database.support.getMasques().length; i++)
		{
			Masque Masque = database.support.getMasques()[i];
			// Masques with no alveoles have their distance left as it is.
			if (Masque.getAlveoles().length != 0)
				MasqueForm[i].changeDistance();
		}
		for (int i = 0; i < database.support.getAeriens().length; i++)
		{
			Aerien Aerien = database.support.getAeriens()[i];
			// Only the first nappe of each aerien is used, and only its first linked nappe. The
			// angle and distance come from the support at the far end of that link. Aeriens whose
			// first nappe has no linked nappe keep their current angle and distance.
			if (Aerien.getNappes()[0].getNappeDetail().getNappesLiees().length != 0)
			{
				int azimut = database.support.getAngle(
					Aerien.getNappes()[0].getNappeDetail().getNappesLiees()[0].getAerien().getSupport()
				);
				double distance = database.support.getDistance(
					Aerien.getNappes()[0].getNappeDetail().getNappesLiees()[0].getAerien().getSupport()
				);
				// The angle is only updated if the user has not changed it manually
				if (Aerien.Angle == Aerien.AngleSaved)AerienForm[i].changeAngle(azimut);
				// AngleSaved is always moved to the new azimuth. The next position change then
				// compares Angle against this value, so a manual edit keeps Angle apart from
				// AngleSaved and stops later automatic updates.
				Aerien.AngleSaved = azimut;
				AerienForm[i].changeDistance(distance);
			}
		}
	}
}
