/*
 * Runs a RemoteJsonCache lookup on an AsyncTask background thread while a non-cancelable progress
 * dialog is shown, then hands the result to a callback on the UI thread. The URL must be the first
 * execute argument; with no arguments the result is null. The activity is held weakly: if it is
 * gone or finishing, no dialog is shown, no load is made and the callback is not called.
 */
package lib.geojson;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import java.lang.ref.WeakReference;

import lib.form.NewTextView;

import org.json.JSONObject;

public class RemoteJsonCacheAsync extends AsyncTask <String, Integer, JSONObject>{
    //CONSTANTES
    protected static final int PROGRESS_JSON = 1;

    //HANDLERS
    protected WeakReference <ControllerActivity> weakController;

    //ATTRIBUTS
    protected ProgressDialog dialog;
    protected RemoteJsonCacheOnLoad jsonOnLoad;

    public RemoteJsonCacheAsync(RemoteJsonCacheOnLoad onLoad) {
        super();
        // A weak reference lets the activity be collected while the task is still running.
        weakController = new WeakReference <> (ControllerActivity.getInstance());
        jsonOnLoad = onLoad;
    }

    @Override
    protected void onPreExecute() {
        if (dialog == null) {
            ControllerActivity controller = weakController.get();
            if (controller != null && !controller.isFinishing()) {
                NewTextView dialogTitle = (NewTextView) controller.getLayoutInflater().inflate(R.layout.dialog_title_bar,  null);
                dialogTitle.setText("Importation des données...");

                dialog = new ProgressDialog(controller, android.R.style.Theme_DeviceDefault_Light_Dialog);
                dialog.setCustomTitle(dialogTitle);
                dialog.setMessage("Veuillez patienter...");
                dialog.setCancelable(false);
                dialog.setIndeterminate(true);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.show();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {}

    @Override
    protected JSONObject doInBackground(String... params) {
        if (params.length == 0) {
            return null;
        }

        String url = params[0];

        ControllerActivity controller = weakController.get();
        if (controller == null ||controller.isFinishing()) {
            return null;
        }

        // These progress values reach onProgressUpdate, which is empty, so the dialog stays
        // indeterminate throughout.
        publishProgress(PROGRESS_JSON, 0, 100);
        RemoteJsonCache remote = new RemoteJsonCache(url);
        JSONObject remoteGeoJson = remote.getJson();
        publishProgress(PROGRESS_JSON, 100, 100);
        return remoteGeoJson;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;

        ControllerActivity controller = weakController.get();
        // When the activity is gone or finishing, the callback is skipped entirely, so the caller
        // is never told of the result.
        if (controller== null || controller.isFinishing()) {
            return;
        }

        // The result can be null when no URL was given, the activity was gone, or both the cache
        // and the network failed.
        jsonOnLoad.onLoad(result);
    }
}
