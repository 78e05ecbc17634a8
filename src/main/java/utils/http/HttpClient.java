/*
 * Sends JSON requests to the server over HTTPS and turns the reply body into a JSONObject. The
 * POST call adds a "user" credentials object and a "header" device object to the caller's
 * parameter object, writes it as UTF-8, and reads the body for 200, 404 and 403 replies. The GET
 * call reads the body only for 200. Both return null on a JSON or IO failure, after writing a log
 * file with the URL, the request with the password masked, and any response already read. The SSL
 * setup method changes static defaults of HttpsURLConnection, so it applies to every connection
 * opened after it runs.
 */
package utils.http;

import android.util.Log;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Function;

public class HttpClient
{
	/**
	 * Acts only when the app_package resource equals the development package name. It builds a
	 * socket factory from an SSLContext initialised with null key and trust managers, so the
	 * platform defaults are used, and installs it with a wrapping hostname verifier. Both are
	 * process-wide defaults. Failures are written to the log file and not rethrown.
	 */
	public static void disableSSLVerif(ControllerActivity Controller)
	{
		// Code pour dev
		if (Controller.getString(R.string.app_package).equals("valraro.netcom.development"))
		{
			// install a socket factory using the platform's default trust managers
			try
			{
				SSLContext sc = SSLContext.getInstance("SSL");
				sc.init(null, null, new SecureRandom());
				HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

				// Create host name verifier relying on the platform's default
				final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
				// The wrapper uses the verifier captured before replacement. Reading the default
				// inside verify after setDefaultHostnameVerifier would return this wrapper and
				// recurse forever.
				HostnameVerifier hostVerifier = new HostnameVerifier()
				{
					@Override
					public boolean verify(String hostname, SSLSession session)
					{
						return defaultVerifier.verify(hostname, session);
					}
				};

				// Install the host verifier
				HttpsURLConnection.setDefaultHostnameVerifier(hostVerifier);

			}
			catch (Exception e)
			{
				ControllerActivity.createLogFile("HttpClient", e);
				e.printStackTrace();
			}
		}
	}

	// Copy of the request without the user password, for logs
	private static String requestForLog(JSONObject Parametre)
	{
		// The object is copied by reparsing its text, so masking the password never changes the
		// request that is actually sent. If the copy fails, an empty string is logged instead.
		try
		{
			JSONObject Copy = new JSONObject(Parametre.toString());
			JSONObject User = Copy.optJSONObject("user");
			if (User != null) User.put("password","***");
			return Copy.toString();
		}
		catch (JSONException e)
		{
			return "";
		}
	}

	/**
	 * Mutates HttpParam.Parametre, and any existing "user" or "header" key in it is overwritten.
	 * The activity supplies the resources and the client id.
	 */
	public static JSONObject call(ControllerActivity Controller,HttpClientParam HttpParam)
	{
		String HttpResult = null;

		try
		{
			JSONObject User = new JSONObject();
			User.put("login",HttpParam.Database.User.Login);
			User.put("password",HttpParam.Database.User.getHttpPassword());
			User.put("client_uniq_id",Function.getUniqClientId(Controller));

			HttpParam.Parametre.put("user",User);

			JSONObject Header = new JSONObject();
			Header.put("deviceType","Android");
			Header.put("deviceVersion","4.0");
			Header.put("language","fr");

			HttpParam.Parametre.put("header",Header);

			URL Url = new URL(HttpParam.URL);
			HttpsURLConnection Connexion = (HttpsURLConnection) Url.openConnection();
			Connexion.setRequestMethod("POST");
			Connexion.setRequestProperty("Accept","application/json");
			Connexion.setRequestProperty("Content-type","application/json");
			Connexion.setRequestProperty("Accept-Language","fr,fr-FR;q=0.8,en-US;q=0.5,en;q=0.3");
			Connexion.setRequestProperty("User-Agent",Controller.getString(R.string.app_package) + " (Google Android 4.0+) " + Controller.getString(R.string.app_name) + "/" + Controller.getString(R.string.app_version));

			Connexion.setDoInput(true);
			Connexion.setDoOutput(true);
			Connexion.setUseCaches(false);
			Connexion.connect();

			// The body is the parameter object's JSON text, encoded as UTF-8 to match the
			// Content-type.
			DataOutputStream WriteBuffer = new DataOutputStream(Connexion.getOutputStream());
			BufferedWriter Writer = new BufferedWriter(new OutputStreamWriter(WriteBuffer,"UTF-8"));
			Writer.write(HttpParam.Parametre.toString());
			Writer.close();
			WriteBuffer.flush();
			WriteBuffer.close();

			// Code pour dev
			if (Controller.getString(R.string.app_package).equals("valraro.netcom.development"))
			{
				Log.i("Http Request","=======================================================");
				// Logged after sending, through requestForLog, so the password appears as "***".
				Log.i("Http Request",requestForLog(HttpParam.Parametre));
			}

			// Read Result
			int code = Connexion.getResponseCode();
			StringBuilder Result = new StringBuilder();
			// For any other status the body stays empty, new JSONObject("") then throws
			// JSONException, and the method returns null.
			if (code == HttpsURLConnection.HTTP_OK || code == HttpsURLConnection.HTTP_NOT_FOUND || code == HttpsURLConnection.HTTP_FORBIDDEN)
			{
				// For 404 and 403 the body is read from getErrorStream, because getInputStream
				// throws for error statuses and the server's JSON reply would be lost.
				BufferedReader Reader = new BufferedReader(new InputStreamReader((code == HttpsURLConnection.HTTP_OK ? Connexion.getInputStream() : Connexion.getErrorStream()), "UTF-8"));
				try
				{
					String line;
					while ((line = Reader.readLine()) != null)
					{
						// readLine drops line breaks, so lines are joined with no separator. This
						// does not change the meaning of the JSON.
						Result.append(line);
					}
				}
				finally
				{
					Reader.close();
				}
			}

			HttpResult = Result.toString();

			// Code pour dev
			if (Controller.getString(R.string.app_package).equals("valraro.netcom.development"))
			{
				Log.i("Http Result","=======================================================");

				if (HttpResult.length() > 1000)
				{
					int CutSize = 1000;
					// Splits long bodies across several log entries tagged with their start
					// offset. Example: 2500 chars log as "Http Result 0" (0–999), "Http Result
					// 1000" (1000–1999) and "Http Result 2000" (2000–2499).
					for (int i = 0; i < HttpResult.length(); i += CutSize)
					{
						if ((i + CutSize) < HttpResult.length()) Log.i("Http Result " + i,HttpResult.substring(i,i + CutSize));
						else Log.i("Http Result " + i,HttpResult.substring(i));
					}
				}
				else
				{
					Log.i("Http Result",HttpResult);
				}
			}

			return new JSONObject(HttpResult);
		}
		catch (JSONException e)
		{
			// HttpResult is null if the failure happened before the body was read, and then the
			// response section is omitted.
			ControllerActivity.createLogFile("HttpClient",e,"HTTP Url :\n" + HttpParam.URL + "\n\nHTTP Request :\n" + requestForLog(HttpParam.Parametre) + "\n\n" + (HttpResult != null ? "HTTP Response :\n" + HttpResult : ""));
			e.printStackTrace();
		}
		catch (IOException e)
		{
			ControllerActivity.createLogFile("HttpClient",e,"HTTP Url :\n" + HttpParam.URL + "\n\nHTTP Request :\n" + requestForLog(HttpParam.Parametre) + "\n\n" + (HttpResult != null ? "HTTP Response :\n" + HttpResult : ""));
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * GET variant with no body and no credentials. It takes the activity from
	 * ControllerActivity.getInstance() for resources and the User-Agent, and only a 200 reply is
	 * parsed. Any other status yields null through the JSONException path.
	 */
	public static JSONObject call(String Url)
	{
		String HttpResult = null;
		ControllerActivity Controller = ControllerActivity.getInstance();

		try
		{
			URL url = new URL(Url);
			HttpsURLConnection Connexion = (HttpsURLConnection) url.openConnection();
			Connexion.setRequestMethod("GET");
			Connexion.setRequestProperty("Accept","application/json");
			Connexion.setRequestProperty("Content-type","application/json");
			Connexion.setRequestProperty("Accept-Language","fr,fr-FR;q=0.8,en-US;q=0.5,en;q=0.3");
			Connexion.setRequestProperty("User-Agent",Controller.getString(R.string.app_package) + " (Google Android 4.0+) " + Controller.getString(R.string.app_name) + "/" + Controller.getString(R.string.app_version));

			Connexion.setDoInput(true);
			Connexion.setDoOutput(false);
			Connexion.setUseCaches(false);
			Connexion.connect();

			// Code pour dev
			if (Controller.getString(R.string.app_package).equals("valraro.netcom.development"))
			{
				Log.i("Http Request","=======================================================");
				Log.i("Http Request",Url);
			}

			// Read Result
			int code = Connexion.getResponseCode();
			StringBuilder Result = new StringBuilder();
			if (code == HttpsURLConnection.HTTP_OK)
			{
				BufferedReader Reader = new BufferedReader(new InputStreamReader(Connexion.getInputStream(), "UTF-8"));
				String line;
				while ((line = Reader.readLine()) != null)
				{
					Result.append(line);
				}
				Reader.close();
			}

			HttpResult = Result.toString();

			// Code pour dev
			if (Controller.getString(R.string.app_package).equals("valraro.netcom.development"))
			{
				Log.i("Http Result","=======================================================");

				if (HttpResult.length() > 1000)
				{
					int CutSize = 1000;
					for (int i = 0; i < HttpResult.length(); i += CutSize)
					{
						if ((i + CutSize) < HttpResult.length()) Log.i("Http Result " + i,HttpResult.substring(i,i + CutSize));
						else Log.i("Http Result " + i,HttpResult.substring(i));
					}
				}
				else
				{
					Log.i("Http Result",HttpResult);
				}
			}

			return new JSONObject(HttpResult);
		}
		catch (JSONException e)
		{
			ControllerActivity.createLogFile("HttpClient",e,"HTTP Url :\n" + Url + "\n\n" + (HttpResult != null ? "HTTP Response :\n" + HttpResult : ""));
			e.printStackTrace();
		}
		catch (IOException e)
		{
			ControllerActivity.createLogFile("HttpClient",e,"HTTP Url :\n" + Url + "\n\n" + (HttpResult != null ? "HTTP Response :\n" + HttpResult : ""));
			e.printStackTrace();
		}

		return null;
	}
}
