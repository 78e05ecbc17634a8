/*
 * Runs the POST HttpClient.call off the UI thread while a non-cancelable progress dialog is shown.
 * It then passes a successful reply to the parameter's callback or shows an error dialog. The
 * activity is held through a WeakReference, and each phase checks that the activity still exists
 * and is not finishing.
 */
package utils.http;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.TextView;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import java.lang.ref.WeakReference;

import lib.form.NewTextView;

import org.json.JSONObject;

public class HttpClientAsync extends AsyncTask<HttpClientAsyncParam, Void, JSONObject>
{
	private WeakReference<ControllerActivity> weakController;
	private HttpClientAsyncParam HttpParam;
	private ProgressDialog Dialog;

	public HttpClientAsync(ControllerActivity Controller)
	{
		weakController = new WeakReference<ControllerActivity>(Controller);
	}

	protected JSONObject doInBackground(HttpClientAsyncParam... fParam)
	{
		ControllerActivity Controller = weakController.get();
		if (Controller == null || Controller.isFinishing()) return null;

		// Kept for onPostExecute. Only the first parameter is used. After the early return this
		// field stays unset, but the result is then null, so the error branch never reads it.
		HttpParam = fParam[0];
		return HttpClient.call(Controller,HttpParam);
	}

	protected void onPreExecute()
	{
		ControllerActivity Controller = weakController.get();
		if (Controller == null || Controller.isFinishing()) return;

		// Create Dialog
		TextView view = (NewTextView) Controller.getLayoutInflater().inflate(R.layout.dialog_title_bar,null);
		view.setText("Synchronisation des données...");

		Dialog = new ProgressDialog(Controller,android.R.style.Theme_DeviceDefault_Light_Dialog);
		Dialog.setCustomTitle(view);
		Dialog.setMessage("Veuillez patienter...");
		Dialog.setIndeterminate(true);
		Dialog.setCancelable(false);
		Dialog.show();
	}

	protected void onPostExecute(JSONObject result)
	{
		try
		{
			// A reply counts as success only if it is non-null and its "status" is not 0. A
			// missing "status" makes getInt throw, which the catch below logs without an error
			// dialog.
			if (result != null && result.getInt("status") != 0)
			{
				HttpParam.OnFinishProcess.OnFinishProcess(result);
			}
			else
			{
				ControllerActivity Controller = weakController.get();
				if (Controller != null && !Controller.isFinishing())
					Controller.createErrorDialog("Erreur","Une erreur est survenue lors de la synchronisation avec serveur. Veuillez réessayer.");
			}
		}
		catch (Exception e)
		{
			ControllerActivity.createLogFile("HttpClientAsync",e);
			e.printStackTrace();
		}

		// Reached after the callback, the error dialog or a caught exception. Dialog is null when
		// onPreExecute returned early.
		if (Dialog != null) Dialog.dismiss();
	}
}
