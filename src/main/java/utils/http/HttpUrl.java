package utils.http;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

public class HttpUrl
{
	// Core
	final private static String URL_domain = "https://" + ControllerActivity.getStaticString(R.string.app_url) + "/";
	final private static String URL_api = URL_domain + "application/";

	// Url Connexion
	public static String connexion()
	{
		return URL_api + "accueil-sync";
	}
	public static String deconnexion()
	{
		return URL_api + "administrateur-deauth";
	}
	public static String lockuser()
	{
		return URL_api + "administrateur-lock";
	}
	public static String unlockuser()
	{
		return URL_api + "administrateur-unlock";
	}

	// Url Projet
	public static String searchProjet()
	{
		return URL_api + "projet-show";
	}
	public static String getProjet()
	{
		return URL_api + "projet-sync";
	}

	// Url Support
	public static String searchSupport() { return URL_api + "support-show";}
	public static String getSupport()
	{
		return URL_api + "support-getjson";
	}

	// Url Réservation
	public static String getReservationEdit()
	{
		return URL_api + "reservation-edit";
	}

	// Url Masque
	public static String masqueLastUpdate()
	{
		return URL_api + "masque-lastupdate";
	}
	public static String aerienLastUpdate()
	{
		return URL_api + "aerien-lastupdate";
	}
	public static String searchMasque()
	{
		return URL_api + "masque-show";
	}
	public static String searchAerien()
	{
		return URL_api + "aerien-show";
	}

	// Url Other
	public static String getAlveole()
	{
		return URL_api + "alveole-show";
	}
	public static String getNappe()
	{
		return URL_api + "nappe-show";
	}

	// Url File
	public static String fileDownload()
	{
		return URL_api + "file-download";
	}
	public static String fileUpload()
	{
		return URL_api + "file-upload";
	}

	// Url Sync
	public static String syncSupport()
	{
		return URL_api + "support-sync";
	}
	public static String getCrit()
	{
		return URL_api + "crit-get";
	}
	public static String syncCrit()
	{
		return URL_api + "crit-sync";
	}
	public static String reverseGeocoding() {return URL_api + "support-reversegeocoding";}

	// Url Ville
	public static String landRegistration()
	{
		// Not under the API prefix. It returns a prefix that ends with "ville_", so a caller must
		// append the rest of the path.
		return URL_domain + "json/Ville-landregistration/ville_";
	}
}
