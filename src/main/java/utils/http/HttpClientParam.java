package utils.http;

import lib.database.Database;

import org.json.JSONObject;

/**
 * What HttpClient.call sends: the database whose User signs the request, the URL and the JSON
 * parameters.
 */
public class HttpClientParam
{
	public Database Database;
	public String URL;
	public JSONObject Parametre;

	public HttpClientParam(Database Database, String URL, JSONObject Parametre)
	{
		this.Database = Database;
		this.URL = URL;
		this.Parametre = Parametre;
	}
}
