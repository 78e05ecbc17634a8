package utils.http;

import lib.database.Database;

import org.json.JSONObject;

/**
 * A request for HttpClientAsync, with what to run on the UI thread once the answer is in.
 */
public class HttpClientAsyncParam extends HttpClientParam
{
	public HttpClientOnFinishProcess OnFinishProcess;

	public HttpClientAsyncParam(Database Database, String URL, JSONObject Parametre, HttpClientOnFinishProcess OnFinishProcess)
	{
		super(Database, URL, Parametre);
		this.OnFinishProcess = OnFinishProcess;
	}
}
